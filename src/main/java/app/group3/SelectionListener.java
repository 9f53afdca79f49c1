package app.group3;

/**
 * Callback reporting a new selected count for a given type.
 */
public interface SelectionListener {
    void onCountChanged(int type, int count);
}
