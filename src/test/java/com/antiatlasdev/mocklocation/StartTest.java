/*
 * Checks what MainActivity does on start: where it centres the map and which dialogs it shows.
 * Each dialog is checked by clicking a button and reading the permission request or intent that
 * results. Location state is set on the shadow LocationManager before start, because the activity
 * reads it during setup.
 */
package com.antiatlasdev.mocklocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Test;
import org.osmdroid.api.IGeoPoint;

public class StartTest extends AppTestCase {
    @Test
    public void mapCentresOnLastKnownLocationElseFallback() {
        // Fine location is granted so that the last known GPS fix can be read; that fix must
        // become the map centre.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(48.8566);
        last.setLongitude(2.3522);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        IGeoPoint centre = start(MainActivity.class).mapView.getMapCenter();
        assertEquals(48.8566, centre.getLatitude(), 1e-4);
        assertEquals(2.3522, centre.getLongitude(), 1e-4);

        // With no last known fix, the map must centre on the fallback point 28.5384, -81.3789.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        centre = start(MainActivity.class).mapView.getMapCenter();
        assertEquals(28.5384, centre.getLatitude(), 1e-4);
        assertEquals(-81.3789, centre.getLongitude(), 1e-4);
    }

    @Test
    public void startDialogsDoWhatTheirButtonsSay() {
        // GPS is turned off before start so that the "Location is off" dialog appears.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start(MainActivity.class);

        // The positive button must request fine location, coarse location and notifications, in
        // that order, since assertArrayEquals compares position by position.
        click(dialog("Location permission"), AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        click(dialog("Welcome"), AlertDialog.BUTTON_POSITIVE);
        // The positive button on Welcome must store first_run as false; the negative button,
        // clicked on the same dialog, must open developer settings.
        assertFalse(activity.preferences.getBoolean("first_run", true));
        click(dialog("Welcome"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The positive button on "Location is off" must open the location source settings.
        click(dialog("Location is off"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
