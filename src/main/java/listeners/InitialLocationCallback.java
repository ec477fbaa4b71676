/*
 * Centers the map when a location lookup returns, on the reported position when there is one and
 * on a fixed fallback point when the result is null, with a short toast saying which was used.
 */
package listeners;

import android.location.Location;
import android.widget.Toast;

import com.antiatlasdev.mocklocation.MainActivity;

import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;

import tasks.ResultCallback;

public final class InitialLocationCallback implements ResultCallback {
    public final MainActivity activity;
    public final IMapController mapController;

    public InitialLocationCallback(MainActivity activity, IMapController mapController) {
        this.activity = activity;
        this.mapController = mapController;
    }

    @Override
    public final void onResult(Object obj) {
        Location location = (Location) obj;
        GeoPoint startPoint;
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            startPoint = new GeoPoint(lat, lng);
            Toast.makeText(activity.getApplicationContext(), "Real location: " + lat + ", " + lng, Toast.LENGTH_SHORT).show();
        } else {
            startPoint = new GeoPoint(28.5384, -81.3789);
            Toast.makeText(activity.getApplicationContext(), "Location unavailable, using fallback", Toast.LENGTH_SHORT).show();
        }
        // Both branches set startPoint, so the map is centred whatever the outcome.
        this.mapController.setCenter(startPoint);
    }
}
