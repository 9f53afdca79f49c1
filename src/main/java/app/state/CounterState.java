/*
 * Mutable state holder for a count, total, and visible and enabled flags; only enabled has a
 * setter, so other fields change through direct public access.
 */
package app.state;

public class CounterState {
    public int count;
    public boolean enabled;
    public boolean visible;
    public int total;

    public CounterState(int count, boolean enabled, boolean visible, int total) {
        this.count = count;
        this.enabled = enabled;
        this.visible = visible;
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() { return total; }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
