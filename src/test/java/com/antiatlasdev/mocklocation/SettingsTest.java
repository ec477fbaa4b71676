/*
 * Checks SettingsActivity's save and reset against the settings preferences. It then checks that
 * MainActivity moves at a saved update interval, shows and removes a notification while moving,
 * and reopens at the last mock position. Values are read back from SharedPreferences or from a
 * newly started activity, so each check covers what was persisted.
 */
package com.antiatlasdev.mocklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;

public class SettingsTest extends AppTestCase {
    @Test
    public void settingsSaveAndResetToTheDefaults() {
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(6);
        // Menu item 6 is expected to start SettingsActivity; Robolectric does not launch it, so
        // the test starts one itself.
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class);
        // The accuracy field follows the switch: it stays disabled until the switch is checked.
        assertFalse(settings.accuracyInput.isEnabled());
        settings.accuracySwitch.setChecked(true);
        assertTrue(settings.accuracyInput.isEnabled());
        settings.accuracyInput.setText("20");
        // An update interval that does not parse must be stored as 1000.
        settings.updateIntervalInput.setText("soon");
        settings.onSave(null);
        SharedPreferences stored = app.getSharedPreferences("settings", 0);
        assertTrue(stored.getBoolean("accuracy_enabled", false));
        assertEquals(20f, stored.getFloat("accuracy", 0), 0);
        assertEquals(1000, stored.getInt("update_interval", 0));

        // Reset asks for confirmation first; once confirmed, the switch and the field must be back
        // to off and disabled.
        settings.onReset(null);
        click(dialog("Reset Settings"), AlertDialog.BUTTON_POSITIVE);
        assertFalse(settings.accuracySwitch.isChecked());
        assertFalse(settings.accuracyInput.isEnabled());
        // Copied because stored is cleared next; a fresh activity saving from empty preferences
        // must write the same values, so reset has to store what the fields start with.
        Map<String, ?> reset = new HashMap<>(stored.getAll());
        stored.edit().clear().commit();
        start(SettingsActivity.class).saveSettings();
        assertEquals(reset, stored.getAll());
    }

    @Test
    public void savedSettingsActWhereRead() {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.updateIntervalInput.setText("250");
        settings.onSave(null);
        MainActivity activity = start(MainActivity.class);
        GeoPoint start = activity.currentPoint;
        click(menu(activity, 3, "36"), AlertDialog.BUTTON_POSITIVE);
        idleFor(300);
        // A 250 ms interval at 36 km/h (10 m/s) moves 2.5 m per update, and 300 ms of idling
        // allows exactly one update.
        assertEquals(2.5, start.distanceToAsDouble(activity.currentPoint), 0.01);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Mock location active", shown.extras.getString(Notification.EXTRA_TITLE));
        click(menu(activity, 3, null), AlertDialog.BUTTON_NEGATIVE);
        // Stopping must remove the notification.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        GeoPoint last = new GeoPoint(10.0, 20.0);
        activity.setMockLocation(last);
        // A new activity must open at the last mock position.
        assertEquals(last, start(MainActivity.class).currentPoint);
    }
}
