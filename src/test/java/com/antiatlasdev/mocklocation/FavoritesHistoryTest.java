/*
 * Exercises MainActivity's favorites, map type and history menu entries end to end. Each test
 * checks both what the user sees and what ends up in SharedPreferences or in a newly built
 * FakeLocationEngine. Each step opens a menu item by its index, fills in the dialog and clicks a
 * button through the AppTestCase helpers.
 */
package com.antiatlasdev.mocklocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;

import listeners.FakeLocationEngine;
import listeners.FavoriteLocation;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.robolectric.shadows.ShadowToast;

public class FavoritesHistoryTest extends AppTestCase {
    @Test
    public void favoritesAddTeleportRemoveAndPersist() {
        MainActivity activity = start(MainActivity.class);
        GeoPoint work = new GeoPoint(41.0, 2.0);
        activity.setMockLocation(new GeoPoint(40.0, -3.0));
        click(menu(activity, 1, "Home"), AlertDialog.BUTTON_POSITIVE);
        idleFor(5);
        activity.setMockLocation(work);
        // A blank name is expected to be saved as "Location", as the list check below shows.
        click(menu(activity, 1, " "), AlertDialog.BUTTON_POSITIVE);
        activity.setMockLocation(new GeoPoint(0.0, 0.0));

        AlertDialog favorites = menu(activity, 2, null);
        assertArrayEquals(new CharSequence[]{"Home", "Location"}, shadowOf(favorites).getItems());
        // Item 1 is the "Location" entry saved at work, so choosing it must move both currentPoint
        // and the marker there.
        shadowOf(favorites).clickOnItem(1);
        assertEquals(work, activity.currentPoint);
        assertEquals(work, activity.marker.getPosition());

        // The neutral button opens the removal list, and picking item 0 there removes "Home".
        click(menu(activity, 2, null), AlertDialog.BUTTON_NEUTRAL);
        shadowOf(dialog("Remove Favorite")).clickOnItem(0);
        // A newly built FakeLocationEngine must hold only the remaining favorite, with its
        // coordinates, which shows that the removal reached storage.
        ArrayList<FavoriteLocation> stored = new FakeLocationEngine(app).favorites;
        assertEquals(1, stored.size());
        assertEquals("Location", stored.get(0).name);
        assertEquals(work, new GeoPoint(stored.get(0).latitude, stored.get(0).longitude));
    }

    @Test
    public void mapTypeSetsTileSourceAndSavesIt() {
        MainActivity activity = start(MainActivity.class);
        // Item 4 of the map type list is expected to select OpenTopoMap and store index 4 under
        // map_type.
        shadowOf(menu(activity, 0, null)).clickOnItem(4);
        assertEquals("OpenTopoMap", activity.mapView.getTileProvider().getTileSource().name());
        assertEquals(4, app.getSharedPreferences("map_settings", 0).getInt("map_type", -1));
    }

    @Test
    public void historyIsKeptExportedAndCleared() {
        MainActivity activity = start(MainActivity.class);
        // Exporting with an empty history must show a toast instead of sharing.
        click(menu(activity, 5, null), AlertDialog.BUTTON_POSITIVE);
        assertEquals("No history to export", ShadowToast.getTextOfLatestToast());

        activity.setMockLocation(new GeoPoint(1.0, 2.0));
        activity.setMockLocation(new GeoPoint(3.0, 4.0));
        // A second MainActivity started now must load the same list, which shows that each
        // setMockLocation persisted the history.
        assertEquals(activity.locationHistory, start(MainActivity.class).locationHistory);
        click(menu(activity, 5, null), AlertDialog.BUTTON_POSITIVE);
        // The started intent wraps the share intent under EXTRA_INTENT, and its text must list the
        // entries numbered from 1 with a blank line between them.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(
                "\n1. " + activity.locationHistory.get(0) + "\n\n2. " + activity.locationHistory.get(1) + "\n"));

        // The negative button opens a confirmation; its positive button must empty both the list
        // and the location_history preferences.
        click(menu(activity, 5, null), AlertDialog.BUTTON_NEGATIVE);
        click(dialog("Clear History"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.locationHistory.isEmpty());
        assertTrue(app.getSharedPreferences("location_history", 0).getAll().isEmpty());
    }
}
