/*
 * Checks each way MainActivity moves the mock position: a map tap, straight movement at a typed
 * speed, a tapped route and the joystick. It also checks the dialog shown when the system refuses
 * a test provider. Results are read from currentPoint, the marker and the text views, after
 * advancing the main looper so the engine's timed updates run.
 */
package com.antiatlasdev.mocklocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import listeners.FakeLocationEngine;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class LocationTest extends AppTestCase {
    @Test
    public void tapSetsPointMarkerLabelAndHistory() {
        MainActivity activity = start(MainActivity.class);
        MapEventsOverlay overlay = (MapEventsOverlay) activity.mapView.getOverlays().get(0);
        // A tap at the middle of the view maps to the map centre, which with no last known fix
        // must lie near latitude 28.5384.
        overlay.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                activity.mapView.getWidth() / 2f, activity.mapView.getHeight() / 2f, 0), activity.mapView);
        GeoPoint point = activity.currentPoint;
        assertEquals(28.5384, point.getLatitude(), 1e-3);
        assertEquals(point, activity.marker.getPosition());
        // The label must show both coordinates to six decimal places, separated by a comma and a
        // space.
        assertEquals(String.format("%.6f, %.6f", point.getLatitude(), point.getLongitude()), activity.coordinatesText.getText().toString());
        assertEquals(1, activity.locationHistory.size());
        assertTrue(app.getSharedPreferences("location_history", 0).getString("history", "").contains(activity.locationHistory.get(0)));
    }

    @Test
    public void moveAdvancesAlongBearingUntilStopped() {
        MainActivity activity = start(MainActivity.class);
        FakeLocationEngine engine = FakeLocationEngine.getInstance(activity);
        // A speed that does not parse must show a toast and leave the engine stopped.
        click(menu(activity, 3, "fast"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid speed", ShadowToast.getTextOfLatestToast());
        assertFalse(engine.isMoving);

        GeoPoint start = activity.currentPoint;
        // The bearing is set on the engine before the start, so movement runs due east.
        engine.bearing = 90;
        click(menu(activity, 3, "36"), AlertDialog.BUTTON_POSITIVE);
        // At 36 km/h (10 m/s), 3500 ms must give 30 m, not 35 m: the position moves in whole
        // updates, three in that time at 10 m each, which fits a 1000 ms interval.
        idleFor(3500);
        assertEquals(30, start.distanceToAsDouble(activity.currentPoint), 0.1);
        assertEquals(90, start.bearingTo(activity.currentPoint), 0.1);
        assertEquals("36.0 km/h", activity.speedText.getText().toString());

        // With movement running, the same menu's negative button stops the engine, so three more
        // idle seconds must leave the point unchanged.
        click(menu(activity, 3, null), AlertDialog.BUTTON_NEGATIVE);
        GeoPoint stopped = activity.currentPoint;
        idleFor(3000);
        assertEquals(stopped, activity.currentPoint);
    }

    @Test
    public void routeEndsOnLastWaypoint() {
        MainActivity activity = start(MainActivity.class);
        // Menu item 4 is expected to turn the following taps, sent straight to
        // singleTapConfirmedHelper, into route waypoints.
        shadowOf(activity).clickMenuItem(4);
        GeoPoint first = new GeoPoint(28.5, -81.4);
        // The last waypoint is 200 m east and then 150 m north of the first, a 350 m route; at 360
        // km/h (100 m/s), 5000 ms is enough to reach its end.
        GeoPoint last = first.destinationPoint(200, 90).destinationPoint(150, 0);
        activity.singleTapConfirmedHelper(first);
        activity.singleTapConfirmedHelper(first.destinationPoint(200, 90));
        activity.singleTapConfirmedHelper(last);
        ((ViewGroup) activity.routePanel).getChildAt(0).performClick();
        click(typed("360"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, activity.routePanel.getVisibility());
        idleFor(5000);
        // The route must end on the last waypoint to within 1 cm, with a completion toast and the
        // engine stopped.
        assertEquals(0, last.distanceToAsDouble(activity.currentPoint), 0.01);
        assertEquals("Route completed", ShadowToast.getTextOfLatestToast());
        assertFalse(FakeLocationEngine.getInstance(activity).isMoving);
    }

    @Test
    public void joystickMovesTowardTheTouch() {
        MainActivity activity = start(MainActivity.class);
        View pad = activity.findViewById(R.id.joystickPad);
        GeoPoint start = activity.currentPoint;
        long now = SystemClock.uptimeMillis();
        // A press at the bottom centre of the pad points the joystick straight down, so movement
        // must head south, at bearing 180.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight(), 0));
        idleFor(2000);
        assertEquals(180, start.bearingTo(activity.currentPoint), 0.1);
        // Releasing the pad must stop the engine at once, without any idling.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight(), 0));
        assertFalse(FakeLocationEngine.getInstance(activity).isMoving);
    }

    @Implements(LocationManager.class)
    public static class MockLocationRefused extends ShadowLocationManager {
        @Implementation
        protected void addTestProvider(String provider, boolean network, boolean satellite, boolean cell, boolean cost,
                                       boolean altitude, boolean speed, boolean bearing, int power, int accuracy) {
            throw new SecurityException("not the mock location app");
        }
    }

    @Test
    @Config(shadows = MockLocationRefused.class)
    public void mockNotAllowedDialogButtons() {
        MainActivity activity = start(MainActivity.class);
        activity.setMockLocation(new GeoPoint(1.0, 2.0));
        // The refused dialog is clicked three times, testing each button in turn: settings, a
        // cancel toast, and a guide whose negative button also opens developer settings.
        AlertDialog refused = dialog("Mock location not allowed");
        click(refused, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(refused, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Mock location setup cancelled", ShadowToast.getTextOfLatestToast());
        click(refused, AlertDialog.BUTTON_NEUTRAL);
        click(dialog("Detailed Setup Guide"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
