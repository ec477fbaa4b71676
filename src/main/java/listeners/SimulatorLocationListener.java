/*
 * Relays engine location updates to the UI thread, wrapping each in a LocationUpdateRunnable whose
 * mode follows this listener's: 0 for mode 0 and 1 for any other. When movement finishes, mode 0
 * does nothing and other modes post a TaskRunnable with mode 4 on the UI thread.
 */
package listeners;

import com.antiatlasdev.mocklocation.MainActivity;

import common.TaskRunnable;

public final class SimulatorLocationListener implements LocationListener {
    public final int mode;
    public final MainActivity activity;

    public SimulatorLocationListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onLocationUpdate(double lat, double lng, float speed, float bearing) {
        switch (this.mode) {
            case 0:
                activity.runOnUiThread(new LocationUpdateRunnable(this, lat, lng, speed, bearing, 0));
                return;
            default:
                activity.runOnUiThread(new LocationUpdateRunnable(this, lat, lng, speed, bearing, 1));
                return;
        }
    }

    @Override
    public final void onFinished() {
        switch (this.mode) {
            case 0:
                return;
            default:
                TaskRunnable runnable = new TaskRunnable(this, 4);
                activity.runOnUiThread(runnable);
                return;
        }
    }
}
