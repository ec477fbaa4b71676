/*
 * Carries one location sample to the UI thread and applies it to MainActivity: the mock location
 * is set first, then the coordinate and speed displays are updated. The owner is cast by mode,
 * SimulatorLocationListener for modes 0 and 1 and JoystickListener otherwise, so the mode must
 * match the listener that created the runnable.
 */
package listeners;

import android.util.Log;

import com.antiatlasdev.mocklocation.MainActivity;

public final class LocationUpdateRunnable implements Runnable {
    public final int mode;
    public final LocationListener owner;
    public final double latitude;
    public final double longitude;
    public final float speed;
    public final float bearing;

    /**
     * mode comes last, after bearing; SimulatorLocationListener passes 0 for free movement and 1
     * for route runs.
     */
    public LocationUpdateRunnable(LocationListener owner, double latitude, double longitude, float speed, float bearing, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.bearing = bearing;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SimulatorLocationListener simulatorListener = (SimulatorLocationListener) this.owner;
                MainActivity activity = simulatorListener.activity;
                MainActivity.applyLocation(activity, this.latitude, this.longitude, this.speed, this.bearing);
                MainActivity.updateCoordinates(activity, this.latitude, this.longitude);
                MainActivity.updateSpeed(activity, this.speed);
                return;
            // Route samples take exactly the same steps as mode 0; only the owning listener's mode
            // differs.
            case 1:
                SimulatorLocationListener routeListener = (SimulatorLocationListener) this.owner;
                MainActivity routeActivity = routeListener.activity;
                MainActivity.applyLocation(routeActivity, this.latitude, this.longitude, this.speed, this.bearing);
                MainActivity.updateCoordinates(routeActivity, this.latitude, this.longitude);
                MainActivity.updateSpeed(routeActivity, this.speed);
                return;
            default:
                JoystickListener joystickListener = (JoystickListener) this.owner;
                // Only joystick samples are logged, once for every update.
                Log.d("Joystick", "Location changed: " + this.latitude + ", " + this.longitude + ", speed: " + this.speed);
                MainActivity activity2 = joystickListener.activity;
                MainActivity.applyLocation(activity2, this.latitude, this.longitude, this.speed, this.bearing);
                MainActivity.updateCoordinates(activity2, this.latitude, this.longitude);
                MainActivity.updateSpeed(activity2, this.speed);
                return;
        }
    }
}
