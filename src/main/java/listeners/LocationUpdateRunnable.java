package listeners;

import android.util.Log;

import com.antiatlasdev.mocklocation.MainActivity;

/**
 * Carries one position update to the UI thread. Modes 0 and 1 expect a SimulatorLocationListener
 * as owner; any other mode expects a JoystickListener.
 */
public final class LocationUpdateRunnable implements Runnable {
    public final int mode;
    public final LocationListener owner;
    public final double latitude;
    public final double longitude;
    public final float speed;
    public final float bearing;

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
                float bearingVal = this.bearing;
                MainActivity activity = simulatorListener.activity;
                double lat = this.latitude;
                double lng = this.longitude;
                float speedVal = this.speed;
                // The location is applied first; the coordinate and speed labels are then updated
                // with the same values.
                MainActivity.applyLocation(activity, lat, lng, speedVal, bearingVal);
                MainActivity activityRef = simulatorListener.activity;
                MainActivity.updateCoordinates(activityRef, lat, lng);
                MainActivity.updateSpeed(activityRef, speedVal);
                return;
            // Does the same work as mode 0; mode 1 is kept separate only so it matches the
            // listener mode that created it.
            case 1:
                SimulatorLocationListener simulatorCompatListener = (SimulatorLocationListener) this.owner;
                float bearingValCompat = this.bearing;
                MainActivity activityCompat = simulatorCompatListener.activity;
                double latCompat = this.latitude;
                double lngCompat = this.longitude;
                float speedValCompat = this.speed;
                MainActivity.applyLocation(activityCompat, latCompat, lngCompat, speedValCompat, bearingValCompat);
                MainActivity activityRefCompat = simulatorCompatListener.activity;
                MainActivity.updateCoordinates(activityRefCompat, latCompat, lngCompat);
                MainActivity.updateSpeed(activityRefCompat, speedValCompat);
                return;
            default:
                JoystickListener joystickListener = (JoystickListener) this.owner;
                double lat2 = this.latitude;
                double lng2 = this.longitude;
                float speed2 = this.speed;
                // Only joystick updates are logged, once per update.
                Log.d("Joystick", "Location changed: " + lat2 + ", " + lng2 + ", speed: " + speed2);
                MainActivity activity2 = joystickListener.activity;
                MainActivity.applyLocation(activity2, lat2, lng2, speed2, this.bearing);
                MainActivity activityRef2 = joystickListener.activity;
                MainActivity.updateCoordinates(activityRef2, lat2, lng2);
                MainActivity.updateSpeed(activityRef2, speed2);
                return;
        }
    }
}
