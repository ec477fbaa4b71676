package tasks;

/**
 * Receives the result of a task, which may be null.
 */
public interface ResultCallback {
    /**
     * Callers must cast the result themselves and check it for null first.
     */
    void onResult(Object result);
}
