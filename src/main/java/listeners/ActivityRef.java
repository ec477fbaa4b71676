package listeners;

import com.antiatlasdev.mocklocation.MainActivity;

/**
 * Holds the activity that a delayed ad load works on.
 */
public final class ActivityRef {
    /**
     * This is a strong reference: the activity stays reachable while this object lives.
     */
    public final MainActivity activity;

    public ActivityRef(MainActivity activity) {
        this.activity = activity;
    }
}
