/*
 * Holds int aliases of drawable R entries so callers can name them through this class; each field
 * is read from R when the class loads, and the private constructor keeps the class from being
 * instantiated.
 */
package res;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class DrawableRes {
    public static final int ic_menu_bluetooth = R.drawable.ic_menu_bluetooth;
    /**
     * The four menu icons come in pairs, a plain entry and its _night entry, listed next to each
     * other.
     */
    public static final int ic_menu_bluetooth_night = R.drawable.ic_menu_bluetooth_night;
    public static final int ic_menu_earpiece = R.drawable.ic_menu_earpiece;
    public static final int ic_menu_earpiece_night = R.drawable.ic_menu_earpiece_night;
    public static final int ic_menu_headset = R.drawable.ic_menu_headset;
    public static final int ic_menu_headset_night = R.drawable.ic_menu_headset_night;
    public static final int ic_menu_speaker = R.drawable.ic_menu_speaker;
    public static final int ic_menu_speaker_night = R.drawable.ic_menu_speaker_night;
    public static final int ic_night_vision = R.drawable.ic_night_vision;
    public static final int indicator_normal = R.drawable.indicator_normal;
    public static final int indicator_selected = R.drawable.indicator_selected;

    private DrawableRes() {
    }
}
