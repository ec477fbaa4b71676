/*
 * Handles the OK buttons of two speed dialogs on MainActivity, reading a km/h value from
 * speedInput. Mode 0 starts a route run on the shared engine using the activity's routePoints. Any
 * other mode starts free movement from currentPoint at the entered speed.
 */
package listeners;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.antiatlasdev.mocklocation.MainActivity;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public final class RouteSpeedClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final EditText speedInput;

    public RouteSpeedClickListener(MainActivity activity, EditText speedInput, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.speedInput = speedInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                // Unparseable input quietly becomes 10 km/h in this mode, whereas the other mode
                // rejects it.
                double speed = 10.0;
                try {
                    speed = Double.parseDouble(speedInput.getText().toString());
                } catch (Exception er) {
                }

                FakeLocationEngine engine = FakeLocationEngine.getInstance(activity);

                ArrayList<GeoPoint> wp = activity.routePoints;
                ArrayList<GeoPoint> r = engine.route;
                // The engine's route is replaced only when the activity holds at least two points;
                // otherwise whatever route the engine already has is used.
                if (wp != null && wp.size() >= 2) {
                    r.clear();
                    r.addAll(wp);
                }
                SimulatorLocationListener listener = new SimulatorLocationListener(activity, 1);

                if (r.size() < 2) {
                    Log.e("FakeLocationEngine", "No route loaded");
                    Toast.makeText(activity, "No route loaded", Toast.LENGTH_SHORT).show();
                } else {
                    // Stopping first ends any earlier run before the listener, route, position and
                    // speed are replaced.
                    engine.stop();
                    engine.listener = listener;
                    engine.isMoving = true;
                    engine.isRouteMode = true;
                    engine.routeIndex = 0;
                    engine.currentPosition = r.get(0);
                    // speedKmh keeps the entered value and speedMps its metres-per-second form, so
                    // 36 km/h becomes 10 m/s.
                    engine.speedKmh = speed;
                    // km/h to m/s
                    engine.speedMps = speed / 3.6;
                    engine.startUpdates();
                    Log.d("FakeLocationEngine", "Route simulation started");
                    Toast.makeText(activity, "Route simulation started", Toast.LENGTH_SHORT).show();
                }

                // The panel is hidden whether or not a route was loaded.
                activity.routePanel.setVisibility(View.GONE);
                
                return;
            default:
                try {
                    double newSpeed = Double.parseDouble(speedInput.getText().toString());
                    FakeLocationEngine engineSpeed = FakeLocationEngine.getInstance(activity);
                    // Parsing comes first, so bad input starts nothing; a failure while starting
                    // movement or setting the speed also ends in the Invalid speed toast.
                    engineSpeed.startMovement(activity.currentPoint, new SimulatorLocationListener(activity, 0));
                    engineSpeed.setSpeed(newSpeed);
                    Toast.makeText(activity, "Speed set to " + newSpeed + " km/h", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "Invalid speed", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }
}
