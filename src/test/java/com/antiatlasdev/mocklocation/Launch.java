/*
 * Opens MainActivity once and prints its title, map centre, zoom level and tile source name, plus
 * the title and message of every dialog it has shown, without asserting anything.
 */
package com.antiatlasdev.mocklocation;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's start: opens MainActivity in Robolectric, the host here, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void open() {
        // Built without AppTestCase, so this activity is not paused or destroyed after the test.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Opened " + activity.getTitle() + ": map centred on " + activity.mapView.getMapCenter()
                + " at zoom " + activity.mapView.getZoomLevelDouble() + ", tiles " + activity.mapView.getTileProvider().getTileSource().name());
        // Casts each shown dialog to AlertDialog in order to read its title and message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }
}
