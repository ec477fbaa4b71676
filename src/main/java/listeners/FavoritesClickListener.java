/*
 * Handles the add and remove buttons of the favorites dialogs, reading payload and extra according
 * to mode. Mode 0 takes a name from an EditText and stores the given GeoPoint under it, and any
 * other mode removes the chosen favorite. Both change the shared engine's favorites list and then
 * call saveFavorites, so the change is persisted right away.
 */
package listeners;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.antiatlasdev.mocklocation.MainActivity;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public final class FavoritesClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * EditText in mode 0, the FakeLocationEngine otherwise; extra is the GeoPoint or the favorites
     * snapshot respectively.
     */
    public final Object payload;
    public final Object extra;

    public FavoritesClickListener(MainActivity activity, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                EditText nameInput = (EditText) payload;
                GeoPoint currentPoint = (GeoPoint) extra;

                // A blank or whitespace-only name becomes "Location".
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) name = "Location";

                // The id is the current time in milliseconds, written as text.
                String uniqueId = String.valueOf(System.currentTimeMillis());

                FakeLocationEngine engine = FakeLocationEngine.getInstance(activity);
                double latitude = currentPoint.getLatitude();
                double longitude = currentPoint.getLongitude();
                ArrayList<FavoriteLocation> favorites = engine.favorites;
                FavoriteLocation favorite = new FavoriteLocation();
                favorite.id = uniqueId;
                favorite.name = name;
                favorite.latitude = latitude;
                favorite.longitude = longitude;
                favorites.add(favorite);
                engine.saveFavorites();
                Toast.makeText(activity, "Added to favorites: " + name, Toast.LENGTH_SHORT).show();
                return;
            default:
                FakeLocationEngine enginefav = (FakeLocationEngine) payload;
                ArrayList<FavoriteLocation> favoritesList = (ArrayList<FavoriteLocation>) extra;

                // which indexes the snapshot the dialog was built from; removal then matches by id
                // in the engine's live list, so index shifts there cannot pick the wrong entry.
                String idToRemove = favoritesList.get(which).id;

                enginefav.favorites.removeIf(new FavoriteIdPredicate(idToRemove));

                enginefav.saveFavorites();
                Toast.makeText(activity, "Removed from favorites", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
