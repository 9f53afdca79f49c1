package drag;

/**
 * Hears a DragRelativeLayout's drag-to-dismiss: a drag starts, the background's alpha follows it
 * (1 at rest, 0 when far), the page goes back (restored) or leaves (exit started, then exited).
 * Each step does nothing here; listeners override the steps they need.
 */
public class DragListener {

    public void onDragStarted() {
    }

    public void onAlphaChanged(float fraction) {
    }

    public void onRestored() {
    }

    public void onExitStarted() {
    }

    public void onExited() {
    }
}
