/*
 * Receives Unity Ads load results for MainActivity and keeps its adLoaded, adLoading and
 * adLoadAttempts fields in step with them. A success marks the ad ready and resets the attempt
 * count. A failure clears both flags, counts the attempt, logs it and posts a TaskRunnable with
 * mode 2 on the activity's adHandler after a delay set by the error kind and the number of
 * failures so far.
 */
package listeners;

import android.util.Log;

import com.antiatlasdev.mocklocation.MainActivity;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

import common.TaskRunnable;

public final class AdLoadListener implements IUnityAdsLoadListener {
    public final MainActivity activity;

    public AdLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placementId) {
        Log.d("UnityAds", "AD LOADED SUCCESSFULLY: " + placementId);
        activity.adLoaded = true;
        activity.adLoading = false;
        activity.adLoadAttempts = 0;
        activity.logAdEvent("load_success", placementId, null, true);

    }

    @Override
    public final void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        Log.e("UnityAds", "AD FAILED TO LOAD: " + placementId + " - " + error + " - " + message);
        activity.adLoaded = false;
        activity.adLoading = false;

        activity.adLoadAttempts++;

        activity.logAdEvent("load_failed", placementId, error.toString() + ": " + message, false);

        // Retry delay depends on the error kind and grows with attempts, capped at one minute
        String errorMessage = error.toString();
        long baseDelay = 15000;
        if (errorMessage.contains("NO_FILL")) {
            baseDelay = 20000;
        } else if (errorMessage.contains("NETWORK")) {
            baseDelay = 10000;
        }

        // Attempts are capped at 4 before multiplying: a NO_FILL error waits 40000 ms on the
        // second failure and 60000 ms from the third on, while a NETWORK error on the fifth waits
        // 40000 ms.
        long delay = Math.min(baseDelay * Math.min(activity.adLoadAttempts, 4), 60000L);

        activity.adHandler.postDelayed(new TaskRunnable(this, 2), delay);
    }
}
