package common;

import android.widget.Toast;

import listeners.AdLoadListener;
import listeners.SimulatorLocationListener;

/**
 * Deferred work for a listener. Mode 2 expects an AdLoadListener as owner and retries the ad load;
 * any other mode expects a SimulatorLocationListener and reports the end of a route.
 */
public final class TaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;

    public TaskRunnable(Object owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The owner is cast by mode, so a mismatched owner throws ClassCastException when the task
        // runs.
        switch (this.mode) {
            case 2:
                ((AdLoadListener) this.owner).activity.loadAd();
                return;
            default:
                Toast.makeText(((SimulatorLocationListener) this.owner).activity, "Route completed", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
