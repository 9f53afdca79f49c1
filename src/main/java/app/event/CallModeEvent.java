/*
 * Carries an int call mode; by type it is also an events.ConnectFailedEvent.
 */
package app.event;

public final class CallModeEvent extends events.ConnectFailedEvent {

    public final int mode;

    public CallModeEvent(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }
}
