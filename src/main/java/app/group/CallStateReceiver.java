package app.group;

/**
 * Receives call state changes.
 */
public interface CallStateReceiver {

    /**
     * Implementations receive the raw integer call state; no range is checked.
     */
    void onCallState(int state);
}
