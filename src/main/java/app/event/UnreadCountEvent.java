/*
 * Carries one unread count, set at construction.
 */
package app.event;

public class UnreadCountEvent {

    public int count;

    public UnreadCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
