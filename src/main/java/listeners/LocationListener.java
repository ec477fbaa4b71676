package listeners;

/**
 * Receives the positions FakeLocationEngine computes, and the end of a route.
 */
public interface LocationListener {
    void onLocationUpdate(double lat, double lng, float speed, float bearing);

    /**
     * Signals a route's end; the joystick listener leaves it empty.
     */
    void onFinished();
}
