package event;

/**
 * Posted by SettingsUtil when a stored setting changes; type tells which one.
 */
public class SettingsEvent {
    public static final int TYPE_APP_ICON = 1;
    public static final int TYPE_THEME = 2;
    public static final int TYPE_NOTIFICATION = 3;

    public final int type;

    public SettingsEvent(int type) {
        this.type = type;
    }
}
