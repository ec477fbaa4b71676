package listeners;

/**
 * One saved place; id tells entries with the same name apart.
 */
public final class FavoriteLocation {
    public String id;
    public String name;
    /**
     * Tests rebuild a GeoPoint from latitude and longitude and compare it exactly.
     */
    public double latitude;
    public double longitude;
}
