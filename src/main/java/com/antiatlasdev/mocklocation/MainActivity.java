/*
 * Runs the map screen that drives the device's mock GPS position. onCreate restores the saved
 * history and centres the map. It reapplies the last point when auto start allows, shows any setup
 * dialogs and starts the ad cycle. Afterwards, map taps go to singleTapConfirmedHelper, which
 * either sets the mock location or collects route waypoints. Menu entries build their dialogs
 * through dialog() and speedDialog(), and the joystick pad steers FakeLocationEngine.
 * applyLocation writes currentPoint and the GPS test provider, while setMockLocation also saves
 * the point and appends it to the persisted history.
 */
package com.antiatlasdev.mocklocation;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.UnityAds;

import compat.DialogParams;
import dialog.AlertDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import listeners.ActionClickListener;
import listeners.ActivityRef;
import listeners.AdLoadListener;
import listeners.AdRetryRunnable;
import listeners.FakeLocationEngine;
import listeners.FavoriteLocation;
import listeners.FavoritesClickListener;
import listeners.InitialLocationCallback;
import listeners.JoystickListener;
import listeners.MapChoiceClickListener;
import listeners.RouteSpeedClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

/**
 * The map screen: a tap sets the mock location, the menu opens the dialogs whose buttons are the
 * handlers in listeners/, and the joystick pad steers free movement.
 */
public class MainActivity extends Activity implements MapEventsReceiver, View.OnTouchListener {
    /**
     * UNITY_GAME_ID goes to UnityAds.initialize in onCreate, and PLACEMENT_ID is the placement
     * that loadAd requests.
     */
    public static final String UNITY_GAME_ID = "mock_location_game";
    public static final String PLACEMENT_ID = "Interstitial_Android";
    /**
     * Each title's index is both its menu item id and its order, and onOptionsItemSelected uses
     * the id as the dialog title and as its switch value, so reordering this array changes which
     * case each entry runs; index 6 falls to the default branch, which opens SettingsActivity.
     */
    private static final String[] MENU = {"Map type", "Add favorite", "Favorites", "Move", "Route", "History", "Settings"};

    public SharedPreferences preferences;
    /**
     * Entries are formatted strings, not points; onCreate loads them from the "location_history"
     * preferences and setMockLocation rewrites the whole list there after each addition.
     */
    public final ArrayList<String> locationHistory = new ArrayList<>();
    public boolean adLoaded;
    /**
     * Set to true by loadAd just before each UnityAds.load call.
     */
    public boolean adLoading;
    public int adLoadAttempts;
    /**
     * Created in onCreate, which always runs before onResume, so the post in onResume finds it
     * set.
     */
    public Handler adHandler;
    public MapView mapView;
    public FirebaseAnalytics analytics;
    /**
     * The point most recently given to applyLocation, or the map centre right after onCreate; the
     * add-favorite dialog stores it and joystick movement starts from it.
     */
    public GeoPoint currentPoint;
    /**
     * Waypoints collected by map taps while the route panel is visible; cleared when the Route
     * menu opens the panel and when cancelRoute closes it.
     */
    public final ArrayList<GeoPoint> routePoints = new ArrayList<>();
    public View routePanel;
    public TextView coordinatesText;
    public TextView speedText;
    /**
     * Null until the first updateMarker call, which creates it and adds it to the map overlays.
     */
    public Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView inflates the MapView, so osmdroid's tile requests carry this
        // package name as user agent.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        setContentView(R.layout.activity_main);
        preferences = getPreferences(MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(this);
        // A corrupt history string is logged and the entries read before the failure are kept, so
        // the list may be partial rather than empty.
        try {
            JSONArray history = new JSONArray(getSharedPreferences("location_history", MODE_PRIVATE).getString("history", "[]"));
            for (int i = 0; i < history.length(); i++) {
                locationHistory.add(history.getString(i));
            }
        } catch (JSONException e) {
            Log.e("MainActivity", "Unreadable history", e);
        }
        mapView = findViewById(R.id.mapView);
        coordinatesText = findViewById(R.id.coordinatesText);
        speedText = findViewById(R.id.speedText);
        routePanel = findViewById(R.id.routePanel);
        findViewById(R.id.joystickPad).setOnTouchListener(this);
        mapView.setMultiTouchControls(true);
        // Routes map taps and long presses to singleTapConfirmedHelper and longPressHelper on this
        // activity.
        mapView.getOverlays().add(new MapEventsOverlay(this));
        mapView.getController().setZoom(15.0);

        LocationManager locationManager = getSystemService(LocationManager.class);
        // Without fine location permission the callback receives null instead of the last GPS fix.
        boolean granted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        new InitialLocationCallback(this, mapView.getController())
                .onResult(granted ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null);
        // Read after InitialLocationCallback has had the map controller, so currentPoint takes the
        // centre as it stands at that moment.
        currentPoint = (GeoPoint) mapView.getMapCenter();
        String lastPoint = preferences.getString("last_point", null);
        // auto_start defaults to true, so the saved point is reapplied unless the user turned it
        // off; unlike setMockLocation, this path neither adds a history entry nor rewrites
        // last_point.
        if (lastPoint != null && getSharedPreferences("settings", MODE_PRIVATE).getBoolean("auto_start", true)) {
            GeoPoint point = GeoPoint.fromDoubleString(lastPoint, ',');
            applyLocation(this, point.getLatitude(), point.getLongitude(), 0, 0);
            updateCoordinates(this, point.getLatitude(), point.getLongitude());
            updateMarker(point);
        }

        // These checks are independent, so up to three dialogs can open at once on a first run
        // without permission and with location off.
        if (!granted) {
            dialog("Location permission", "The map starts at your location, which needs the location permission.")
                    .setPositiveButton("Continue", new ActionClickListener(this, 10)).show();
        }
        if (preferences.getBoolean("first_run", true)) {
            dialog("Welcome", "Tap the map to set a mock location. First select this app as the mock location app in Developer Options.")
                    .setPositiveButton("Got it", new ActionClickListener(this, 0))
                    .setNegativeButton("Developer Options", new ActionClickListener(this, 2)).show();
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            dialog("Location is off", "Turn on location to use mock locations.")
                    .setPositiveButton("Enable", new ActionClickListener(this, 1)).show();
        }

        // The third argument turns Unity test mode off.
        UnityAds.initialize(this, UNITY_GAME_ID, false);
        adHandler = new Handler(Looper.getMainLooper());
        // The retry runnable is given an ActivityRef wrapper rather than the activity itself; mode
        // 1 is used here and mode 0 from onResume.
        adHandler.post(new AdRetryRunnable(new ActivityRef(this), 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Posts a fresh retry on every resume, including the one that follows onCreate.
        adHandler.post(new AdRetryRunnable(new ActivityRef(this), 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is detached before the activity finishes tearing down.
        mapView.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id and the order both equal the index into MENU, which onOptionsItemSelected
        // relies on.
        for (int i = 0; i < MENU.length; i++) {
            menu.add(0, i, i, MENU[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The title is taken from MENU here, but case 3 replaces the builder, so the Move dialog
        // is titled Speed instead.
        AlertDialogBuilder builder = dialog(MENU[item.getItemId()], null);
        DialogParams params = builder.params;
        switch (item.getItemId()) {
            case 0:
                // In the order of MapChoiceClickListener's switch.
                String[] mapTypes = {"Standard", "USGS Topographic", "Mapnik", "German OSM", "OpenTopoMap", "Transport", "Hillshade"};
                params.items = mapTypes;
                params.itemsListener = new MapChoiceClickListener(this, mapTypes, 0);
                break;
            case 1:
                EditText nameInput = new EditText(this);
                nameInput.setHint("Name");
                builder.setView(nameInput).setPositiveButton("Add", new FavoritesClickListener(this, nameInput, currentPoint, 0));
                break;
            case 2:
                // The favorites are copied into a new list so that the names shown and the list
                // given to the listener keep the same indexes, even if the engine's list changes
                // while the dialog is open.
                ArrayList<FavoriteLocation> favorites = new ArrayList<>(FakeLocationEngine.getInstance(this).favorites);
                String[] names = new String[favorites.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = favorites.get(i).name;
                }
                params.items = names;
                params.itemsListener = new MapChoiceClickListener(this, favorites, 1);
                builder.setNeutralButton("Remove", new ActionClickListener(this, 7));
                break;
            case 3:
                // Move uses the speed prompt in mode 1 and adds a Stop button.
                builder = speedDialog(1).setNegativeButton("Stop", new ActionClickListener(this, 6));
                break;
            // Shows the panel without a dialog; from then on, map taps add waypoints until
            // cancelRoute hides it.
            case 4:
                routePoints.clear();
                routePanel.setVisibility(View.VISIBLE);
                return true;
            case 5:
                // The dialog shows the history as it is now; later additions appear only when the
                // dialog is reopened.
                params.items = locationHistory.toArray(new String[0]);
                builder.setPositiveButton("Export", new ActionClickListener(this, 9))
                        .setNegativeButton("Clear", new ActionClickListener(this, 8));
                break;
            default:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        builder.show();
        return true;
    }

    /** Route panel's Start: asks for the speed, then RouteSpeedClickListener 0 walks routePoints. */
    public void startRoute(View view) {
        speedDialog(0).show();
    }

    public void cancelRoute(View view) {
        routePanel.setVisibility(View.GONE);
        routePoints.clear();
    }

    /**
     * mode goes unchanged to RouteSpeedClickListener: 0 from startRoute and 1 from the Move menu;
     * the input accepts decimals but no minus sign.
     */
    private AlertDialogBuilder speedDialog(int mode) {
        EditText speedInput = new EditText(this);
        speedInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        speedInput.setHint("Speed (km/h)");
        return dialog("Speed", null).setView(speedInput)
                .setPositiveButton("Start", new RouteSpeedClickListener(this, speedInput, mode));
    }

    /**
     * message is null for menu dialogs, which leaves only the title above the items or view.
     */
    private AlertDialogBuilder dialog(String title, String message) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.params.title = title;
        builder.params.message = message;
        return builder;
    }

    /** A tap adds a waypoint while the route panel shows, else sets the mock location there. */
    @Override
    public boolean singleTapConfirmedHelper(GeoPoint point) {
        // The panel's visibility is the only mode switch; route taps neither move the marker nor
        // change the mock location.
        if (routePanel.getVisibility() == View.VISIBLE) {
            routePoints.add(point);
        } else {
            setMockLocation(point);
            updateMarker(point);
        }
        return true;
    }

    @Override
    public boolean longPressHelper(GeoPoint point) {
        // Returning false leaves long presses unhandled for other overlays.
        return false;
    }

    /** Joystick pad: the bearing points from the pad's centre to the touch; lifting stops. */
    @Override
    public boolean onTouch(View pad, MotionEvent event) {
        FakeLocationEngine engine = FakeLocationEngine.getInstance(this);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            engine.stop();
            return true;
        }
        // Measures the angle clockwise from straight up, because screen y grows downward: a touch
        // 50 px right of centre gives atan2(50, 0) = 90, a touch above centre gives 0, and the
        // range is -180 to 180.
        float target = (float) Math.toDegrees(Math.atan2(event.getX() - pad.getWidth() / 2f, pad.getHeight() / 2f - event.getY()));
        // A press sets the bearing directly and starts from currentPoint; startMovement stops any
        // movement already running.
        if (action == MotionEvent.ACTION_DOWN) {
            engine.bearing = target;
            engine.startMovement(currentPoint, new JoystickListener(this));
        } else {
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            // Each move event turns the bearing part of the way toward the touch: starting at 0
            // with target 90 and factor 0.5, it becomes 45, then 67.5; with smoothing off the
            // factor is 1 and the bearing jumps straight to the target.
            engine.bearing += (target - engine.bearing) * (settings.getBoolean("smooth_enabled", true) ? settings.getFloat("smooth_factor", 0.5f) : 1);
        }
        return true;
    }

    /** Applies the point, keeps it for auto start and adds it to the history. */
    public void setMockLocation(GeoPoint point) {
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        // Applies first, so currentPoint holds this exact point before it is saved.
        applyLocation(this, lat, lng, 0, 0);
        updateCoordinates(this, lat, lng);
        // Stored so the next onCreate can reapply it when auto start is on.
        preferences.edit().putString("last_point", point.toDoubleString()).apply();
        // Locale.US keeps the decimal point a dot, so each entry reads as six-decimal latitude and
        // longitude followed by the time in parentheses.
        locationHistory.add(String.format(Locale.US, "%.6f, %.6f (%s)", lat, lng,
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date())));
        // The whole list is serialized again as one JSON array each time a point is set.
        getSharedPreferences("location_history", MODE_PRIVATE).edit()
                .putString("history", new JSONArray(locationHistory).toString()).apply();
    }

    public void updateMarker(GeoPoint point) {
        // Later calls only move the existing marker; invalidate redraws the map so the move shows.
        if (marker == null) {
            marker = new Marker(mapView);
            mapView.getOverlays().add(marker);
        }
        marker.setPosition(point);
        mapView.invalidate();
    }

    /** Sets currentPoint and the GPS test provider's location, with the settings that apply to it. */
    public static void applyLocation(MainActivity activity, double lat, double lng, float speed, float bearing) {
        // currentPoint stores the requested point before any random offset, so jitter never builds
        // up across calls.
        activity.currentPoint = new GeoPoint(lat, lng);
        SharedPreferences settings = activity.getSharedPreferences("settings", MODE_PRIVATE);
        if (settings.getBoolean("random_enabled", false)) {
            // The offset is a uniform distance from 0 up to random_radius metres in a random
            // direction; with the default radius of 10, the result lands within 10 m.
            GeoPoint moved = activity.currentPoint.destinationPoint(Math.random() * settings.getFloat("random_radius", 10), Math.random() * 360);
            lat = moved.getLatitude();
            lng = moved.getLongitude();
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setBearing(bearing);
        // Reports 1 m accuracy unless a custom accuracy is enabled.
        location.setAccuracy(settings.getBoolean("accuracy_enabled", false) ? settings.getFloat("accuracy", 50) : 1);
        if (settings.getBoolean("altitude_enabled", true)) {
            location.setAltitude(settings.getFloat("altitude", 0));
        }
        // Both timestamps are set because Android rejects an incomplete Location passed to
        // setTestProviderLocation.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        try {
            // The test provider is registered and enabled again on every update, before the
            // location is set.
            locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
        } catch (SecurityException e) {
            activity.dialog("Mock location not allowed", "Select this app as the mock location app in Developer Options.")
                    .setPositiveButton("Open Settings", new ActionClickListener(activity, 3))
                    .setNegativeButton("Cancel", new ActionClickListener(activity, 4))
                    .setNeutralButton("Help", new ActionClickListener(activity, 5)).show();
        }
    }

    public static void updateCoordinates(MainActivity activity, double lat, double lng) {
        activity.coordinatesText.setText(String.format(Locale.US, "%.6f, %.6f", lat, lng));
    }

    /** Speed arrives in m/s and shows in km/h. */
    public static void updateSpeed(MainActivity activity, float speed) {
        // For example, 2.5 m/s shows as "9.0 km/h".
        activity.speedText.setText(String.format(Locale.US, "%.1f km/h", speed * 3.6));
    }

    public void openDeveloperSettings() {
        try {
            // Falls back to the main settings screen on devices with no developer settings
            // activity.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** Permission dialog's Continue: asks for location, and for the movement notification. */
    public void onDialogConfirmed() {
        // All three permissions are requested together under request code 1.
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    public void loadAd() {
        // Set before load so other code can tell a request is pending; AdLoadListener receives the
        // activity for its callbacks.
        adLoading = true;
        UnityAds.load(PLACEMENT_ID, new AdLoadListener(this));
    }

    /**
     * Each argument goes into the same "ad_event" bundle, and error may be null when there is no
     * error.
     */
    public void logAdEvent(String event, String placementId, String error, boolean success) {
        Bundle params = new Bundle();
        params.putString("event", event);
        params.putString("placement_id", placementId);
        params.putString("error", error);
        params.putBoolean("success", success);
        analytics.logEvent("ad_event", params);
    }

    public void logError(String errorType, String message, String where) {
        Bundle params = new Bundle();
        params.putString("error_type", errorType);
        params.putString("message", message);
        params.putString("where", where);
        analytics.logEvent("app_error", params);
    }

    public void trackAction(int value, String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putInt("value", value);
        analytics.logEvent("user_action", params);
    }
}
