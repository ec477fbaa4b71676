/*
 * Deferred ad load for the activity held by ActivityRef: mode 0 loads only when no ad is loading
 * or loaded, while every other mode loads whenever none is loading, even over a loaded ad.
 */
package listeners;

import com.antiatlasdev.mocklocation.MainActivity;

public final class AdRetryRunnable implements Runnable {
    public final int mode;
    public final ActivityRef owner;

    public AdRetryRunnable(ActivityRef owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.owner.activity;
                if (!activity.adLoading && !activity.adLoaded) {
                    activity.loadAd();
                }
                return;
            default:
                MainActivity mainActivity = this.owner.activity;
                if (!mainActivity.adLoading) {
                    mainActivity.loadAd();
                    return;
                }
                return;
        }
    }
}
