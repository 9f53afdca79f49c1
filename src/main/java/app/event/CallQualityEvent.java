/*
 * Carries an int call quality level, fixed at construction.
 */
package app.event;

public final class CallQualityEvent {

    public final int level;

    public CallQualityEvent(int level) {
        this.level = level;
    }

    public final int getLevel() {
        return level;
    }
}
