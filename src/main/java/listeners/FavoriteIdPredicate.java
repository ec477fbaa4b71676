package listeners;

import java.util.function.Predicate;

/**
 * Matches the favorites whose id equals the given one.
 */
public final class FavoriteIdPredicate implements Predicate<FavoriteLocation> {
    public final String id;

    public FavoriteIdPredicate(String id) {
        this.id = id;
    }

    @Override
    public final boolean test(FavoriteLocation favorite) {
        // A null id here throws NullPointerException; a null favorite id just fails.
        return this.id.equals(favorite.id);
    }
}
