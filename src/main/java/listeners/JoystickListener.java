package listeners;

import com.antiatlasdev.mocklocation.MainActivity;

/**
 * Engine callback for joystick movement; updates go to the UI thread as LocationUpdateRunnable 2.
 */
public final class JoystickListener implements LocationListener {
    public final MainActivity activity;

    public JoystickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocationUpdate(double lat, double lng, float speed, float bearing) {
        // Posted rather than run directly, so every view update happens on the UI thread.
        activity.runOnUiThread(new LocationUpdateRunnable(this, lat, lng, speed, bearing, 2));
    }

    @Override
    public final void onFinished() {
    }
}
