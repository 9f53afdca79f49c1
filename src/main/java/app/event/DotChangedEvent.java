package app.event;

/**
 * A red dot (new theme, new app icon, ...) was shown or cleared; the screens that show the dot
 * redraw it. Posted on the greenrobot bus that they register with.
 */
public class DotChangedEvent {
    public static final int THEME = 1;
    public static final int APP_ICON = 2;

    public final int type;

    public DotChangedEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
