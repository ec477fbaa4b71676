/*
 * Handles item taps in two dialogs on MainActivity, reading the items object by mode. In mode 0 it
 * is the array of map type names: the tapped index picks an osmdroid tile source, that index is
 * saved to the map_settings preferences, the map is redrawn, the dialog closed and an analytics
 * event logged with the chosen name. In any other mode it is a list of favorites, and the tapped
 * one becomes the mock location, the current point and the marker position while the map animates
 * to it.
 */
package listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.antiatlasdev.mocklocation.MainActivity;

import java.util.ArrayList;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;

public final class MapChoiceClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * String[] of map type names in mode 0, ArrayList<FavoriteLocation> otherwise; it is cast
     * without checking.
     */
    public final Object items;

    public MapChoiceClickListener(MainActivity activity, Object items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GeoPoint targetLocation;
        XYTileSource customTileSource;
        switch (this.mode) {
            case 0:
                String[] mapTypes = (String[]) items;

                // These indexes must follow the order of the names shown in the dialog, since the
                // same which picks both the tile source here and the name logged below.
                switch (which) {
                    case 0:
                        activity.mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                        Toast.makeText(activity, "\ud83d\uddfa\ufe0f Standard Street Map", Toast.LENGTH_SHORT).show();
                        break;

                    case 1:
                        activity.mapView.setTileSource(TileSourceFactory.USGS_TOPO);
                        Toast.makeText(activity, "\u26f0\ufe0f USGS Topographic Map", Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        activity.mapView.setTileSource(TileSourceFactory.MAPNIK);
                        Toast.makeText(activity, "\ud83d\uddfa\ufe0f MAPNIK Detailed Map", Toast.LENGTH_SHORT).show();
                        break;

                    case 3:
                        try {
                            // Arguments are the source name, minimum zoom 0, maximum zoom 18,
                            // 256-pixel tiles, the PNG file ending and the base URLs tiles are
                            // fetched from.
                            customTileSource = new XYTileSource(
                                    "OSM_DE",
                                    0, 18, 256, ".png",
                                    new String[]{
                                            "https://tile.openstreetmap.de/",
                                            "https://a.tile.openstreetmap.de/",
                                            "https://b.tile.openstreetmap.de/"
                                    }
                            );
                            activity.mapView.setTileSource(customTileSource);
                            Toast.makeText(activity, "\ud83c\udfa8 German OSM Style Map", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            activity.mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            Toast.makeText(activity, "Using standard map", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 4:
                        try {
                            // Same layout as the case 3 source with other servers; on failure the
                            // USGS topographic source stands in.
                            customTileSource = new XYTileSource(
                                    "OpenTopoMap",
                                    0, 18, 256, ".png",
                                    new String[]{
                                            "https://a.tile.opentopomap.org/",
                                            "https://b.tile.opentopomap.org/",
                                            "https://c.tile.opentopomap.org/"
                                    }
                            );
                            activity.mapView.setTileSource(customTileSource);
                            Toast.makeText(activity, "\ud83c\udf0d OpenTopoMap (Topographic)", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            activity.mapView.setTileSource(TileSourceFactory.USGS_TOPO);
                            Toast.makeText(activity, "OpenTopoMap unavailable, using USGS", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 5:
                        try {
                            // Uses the same servers as case 3 under the name Transport, so only
                            // the name and the messages differ from it.
                            customTileSource = new XYTileSource(
                                    "Transport",
                                    0, 18, 256, ".png",
                                    new String[]{
                                            "https://tile.openstreetmap.de/",
                                            "https://a.tile.openstreetmap.de/",
                                            "https://b.tile.openstreetmap.de/"
                                    }
                            );
                            activity.mapView.setTileSource(customTileSource);
                            Toast.makeText(activity, "\ud83d\ude8c Public Transport Focused Map", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            activity.mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
                            Toast.makeText(activity, "Transport map unavailable", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 6:
                        try {
                            // Uses the same servers as case 4 under the name Hillshade, again
                            // falling back to USGS topography.
                            customTileSource = new XYTileSource(
                                    "Hillshade",
                                    0, 18, 256, ".png",
                                    new String[]{
                                            "https://a.tile.opentopomap.org/",
                                            "https://b.tile.opentopomap.org/",
                                            "https://c.tile.opentopomap.org/"
                                    }
                            );
                            activity.mapView.setTileSource(customTileSource);
                            Toast.makeText(activity, "\ud83c\udfd4\ufe0f Hillshade Relief Map", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            activity.mapView.setTileSource(TileSourceFactory.USGS_TOPO);
                            Toast.makeText(activity, "Hillshade unavailable, using USGS", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        // An unknown index changes no tile source but still goes on to the saving
                        // and logging below.
                        break;
                }

                // The index is stored, not the name, so a saved value only keeps its meaning while
                // the list order stays the same.
                activity.getSharedPreferences("map_settings", Context.MODE_PRIVATE)
                        .edit().putInt("map_type", which).apply();
                // Requests a redraw so the map is drawn with the new source.
                activity.mapView.invalidate();
                dialog.dismiss();
                String mapType = mapTypes[which];
                Bundle params = new Bundle();
                params.putString("action", "map_type_changed");
                params.putString("map_type", mapType);
                activity.analytics.logEvent("map_interaction", params);
                return;
            default:
                ArrayList<FavoriteLocation> favs = (ArrayList<FavoriteLocation>) items;
                // which indexes the favorites list passed in when the dialog was built.
                FavoriteLocation loc = favs.get(which);

                targetLocation = new GeoPoint(loc.latitude, loc.longitude);
                // The mock location is set first, then currentPoint, the marker and the camera,
                // which keeps the stored point in line with the marker shown.
                activity.setMockLocation(targetLocation);

                activity.currentPoint = targetLocation;
                activity.updateMarker(targetLocation);
                activity.mapView.getController().animateTo(targetLocation);
                Toast.makeText(activity, "Teleported to " + loc.name, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
