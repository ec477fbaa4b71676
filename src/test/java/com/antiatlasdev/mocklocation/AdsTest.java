/*
 * Drives MainActivity's ad state (adLoaded, adLoading, adLoadAttempts) through UnityAds.load,
 * AdRetryRunnable and AdLoadListener, and checks what each step leaves behind. UnityAds.load posts
 * its answer to the main looper, so each check of a load result follows an idleFor that runs the
 * posted callback first.
 */
package com.antiatlasdev.mocklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.ads.UnityAds;

import listeners.ActivityRef;
import listeners.AdLoadListener;
import listeners.AdRetryRunnable;

import org.junit.Test;

public class AdsTest extends AppTestCase {
    @Test
    public void loadAfterInitializeEndsLoadedAndRetryModes() {
        MainActivity activity = start(MainActivity.class);
        // Runs the load answer posted during start; it reports a loaded ad because UnityAds
        // answers that way only once initialize() has run.
        idleFor(0);
        assertTrue(activity.adLoaded);
        // Mode 0 with an ad already loaded is expected to leave adLoading false.
        new AdRetryRunnable(new ActivityRef(activity), 0).run();
        assertFalse(activity.adLoading);
        // With attempts at 2, mode 1 must start a load; the idle that follows delivers it, which
        // must clear adLoading and reset the counter to 0.
        activity.adLoadAttempts = 2;
        new AdRetryRunnable(new ActivityRef(activity), 1).run();
        assertTrue(activity.adLoading);
        idleFor(0);
        assertTrue(activity.adLoaded);
        assertFalse(activity.adLoading);
        assertEquals(0, activity.adLoadAttempts);
    }

    @Test
    public void failedLoadRetriesAfterBackOff() {
        MainActivity activity = start(MainActivity.class);
        idleFor(0);
        AdLoadListener listener = new AdLoadListener(activity);
        for (int attempts = 0; attempts < 3; attempts++) {
            activity.adLoadAttempts = attempts;
            listener.onUnityAdsFailedToLoad(MainActivity.PLACEMENT_ID, UnityAds.UnityAdsLoadError.NO_FILL, "No fill");
            assertFalse(activity.adLoaded);
            // The gap from now to the next scheduled main-looper task is the retry that the
            // failure scheduled, so for attempts 0, 1 and 2 it must be 20000, 40000 and 60000 ms.
            long delay = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            assertEquals(20000 * (attempts + 1), delay);
            // Advancing exactly that delay runs the retry, and its load succeeds because UnityAds
            // is already initialized.
            idleFor(delay);
            assertTrue(activity.adLoaded);
        }
    }
}
