/*
 * Moves a simulated position on a timer and keeps the favorites list. getInstance hands out one
 * shared engine for the application context. startMovement or startUpdates schedules run on a
 * main-looper handler. Each run advances currentPosition by speed times interval, reports it to
 * listener, and reposts itself until stop is called or the last route waypoint is reached. Route
 * mode depends on isRouteMode, route and routeIndex, which are public and set from outside.
 * Settings are reread on each tick, so a new interval takes effect mid-run, and favorites load
 * from JSON in the constructor and are written back by saveFavorites.
 */
package listeners;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Computes mock positions: free movement along bearing, or a walk along route. While isMoving, a
 * handler on the main looper ticks at the update interval of the settings and reports each position
 * to listener. Also keeps the favorites, stored as one JSON array in the "favorites" preferences.
 */
public final class FakeLocationEngine implements Runnable {
    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static FakeLocationEngine instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<FavoriteLocation> favorites = new ArrayList<>();
    public final ArrayList<GeoPoint> route = new ArrayList<>();
    public LocationListener listener;
    public boolean isMoving;
    public boolean isRouteMode;
    public int routeIndex;
    public GeoPoint currentPosition;
    public double speedKmh;
    public double speedMps;
    public float bearing;

    /** One engine per process, that is per application context. */
    public static synchronized FakeLocationEngine getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity with the application context, which stays the same object for the
        // life of the process.
        if (instance == null || instance.context != app) {
            instance = new FakeLocationEngine(app);
        }
        return instance;
    }

    public FakeLocationEngine(Context context) {
        this.context = context;
        try {
            // Mode 0 is MODE_PRIVATE; a malformed entry stops the loop, and the favorites read
            // before it stay in the list.
            JSONArray array = new JSONArray(context.getSharedPreferences("favorites", 0).getString("favorites", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FavoriteLocation favorite = new FavoriteLocation();
                favorite.id = item.getString("id");
                favorite.name = item.getString("name");
                favorite.latitude = item.getDouble("latitude");
                favorite.longitude = item.getDouble("longitude");
                favorites.add(favorite);
            }
        } catch (JSONException e) {
            Log.e("FakeLocationEngine", "Unreadable favorites", e);
        }
    }

    public final void saveFavorites() {
        JSONArray array = new JSONArray();
        try {
            for (FavoriteLocation favorite : favorites) {
                // A JSONException, for example from a NaN coordinate, stops adding further
                // entries, but the array built so far is still saved and replaces the stored one.
                array.put(new JSONObject().put("id", favorite.id).put("name", favorite.name)
                        .put("latitude", favorite.latitude).put("longitude", favorite.longitude));
            }
        } catch (JSONException e) {
            Log.e("FakeLocationEngine", "Unwritable favorite", e);
        }
        context.getSharedPreferences("favorites", 0).edit().putString("favorites", array.toString()).apply();
    }

    public final void setSpeed(double kmh) {
        speedKmh = kmh;
        // For example, 36 km/h gives 10 m/s.
        speedMps = kmh / 3.6;
    }

    /** Free movement from start along bearing, at the starting speed of the settings. */
    public final void startMovement(GeoPoint start, LocationListener listener) {
        // Stopping first removes any pending tick, so two tick chains never run at the same time.
        stop();
        SharedPreferences settings = settings();
        // Falls back to 10 km/h when a custom starting speed is off.
        setSpeed(settings.getBoolean("speed_enabled", false) ? settings.getFloat("speed", 10) : 10);
        this.listener = listener;
        currentPosition = start;
        isRouteMode = false;
        isMoving = true;
        startUpdates();
    }

    public final void startUpdates() {
        // Removing before posting keeps repeated calls to a single chain; the first tick comes one
        // interval later, not immediately.
        handler.removeCallbacks(this);
        handler.postDelayed(this, interval());
        if (settings().getBoolean("notification_enabled", true)) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating the channel on each start is harmless, because an existing channel id is
            // reused.
            manager.createNotificationChannel(new NotificationChannel("mock", "Mock location", NotificationManager.IMPORTANCE_LOW));
            // Notification id 1 is the same one stop() cancels.
            manager.notify(1, new Notification.Builder(context, "mock")
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle("Mock location active")
                    .setOngoing(true)
                    .build());
        }
    }

    public final void stop() {
        // A tick already queued still runs, but it returns at once on this flag.
        isMoving = false;
        handler.removeCallbacks(this);
        context.getSystemService(NotificationManager.class).cancel(1);
    }

    /** One tick: moves speedMps times the interval, passing route waypoints on the way. */
    @Override
    public final void run() {
        if (!isMoving) return;
        int interval = interval();
        // Distance for this tick: at 10 m/s and 1000 ms it is 10 m, and at 500 ms it is 5 m.
        double meters = speedMps * interval / 1000;
        // Whole legs shorter than the remaining distance are consumed: with 10 m to go and the
        // next waypoint 4 m away, the position jumps to it and 6 m remain toward the one after,
        // with bearing turned to face each next waypoint.
        while (isRouteMode && routeIndex + 1 < route.size()) {
            GeoPoint next = route.get(routeIndex + 1);
            bearing = (float) currentPosition.bearingTo(next);
            double left = currentPosition.distanceToAsDouble(next);
            if (left > meters) break;
            meters -= left;
            currentPosition = next;
            routeIndex++;
        }
        // Finished once the last waypoint is reached, so the reported position is that waypoint
        // exactly and any leftover distance is dropped; a route with a single point finishes on
        // the first tick.
        boolean finished = isRouteMode && routeIndex + 1 >= route.size();
        if (!finished) currentPosition = currentPosition.destinationPoint(meters, bearing);
        listener.onLocationUpdate(currentPosition.getLatitude(), currentPosition.getLongitude(), (float) speedMps, bearing);
        if (finished) {
            stop();
            // stop runs before onFinished, so anything the listener starts there is not cancelled
            // by it.
            listener.onFinished();
        } else {
            // Reposts with the interval read at the start of this tick.
            handler.postDelayed(this, interval);
        }
    }

    private int interval() {
        // Defaults to 1000 ms, the same default SettingsActivity shows.
        return settings().getInt("update_interval", 1000);
    }

    private SharedPreferences settings() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
}
