// Stand-in for the Unity Ads SDK, which no registry here serves. It shows no ads: load() answers
// on the main looper, with INITIALIZE_FAILED before initialize() and with a loaded ad after it.
package com.unity3d.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum UnityAdsLoadError {
        INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT
    }

    private static boolean initialized;

    private UnityAds() {
    }

    /**
     * gameId and testMode are ignored; the real SDK uses them.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
        initialized = true;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        boolean ready = initialized;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ready) {
                listener.onUnityAdsAdLoaded(placementId);
            } else {
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
            }
        });
    }
}
