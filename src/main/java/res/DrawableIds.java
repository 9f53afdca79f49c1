/*
 * Gives code one place to read drawable ids: each constant copies its R.drawable id, so when a
 * resource is renamed only its line here changes while callers keep the alias. The class has no
 * other behaviour.
 */
package res;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class DrawableIds {
    public static final int camera_item_background = R.drawable.camera_item_background;
    /**
     * Two names differ from their resource: defaultCover is default_cover and preferenceIcon is
     * preference_icon; the rest keep the resource name.
     */
    public static final int defaultCover = R.drawable.default_cover;
    public static final int ic_call_accepting = R.drawable.ic_call_accepting;
    public static final int ic_camera = R.drawable.ic_camera;
    public static final int ic_close = R.drawable.ic_close;
    public static final int ic_conf_more = R.drawable.ic_conf_more;
    public static final int ic_conf_video = R.drawable.ic_conf_video;
    public static final int ic_more = R.drawable.ic_more;
    public static final int ic_no_scheduled_conf = R.drawable.ic_no_scheduled_conf;
    public static final int ic_no_search_result = R.drawable.ic_no_search_result;
    public static final int ic_participant_added = R.drawable.ic_participant_added;
    public static final int ic_participant_removed = R.drawable.ic_participant_removed;
    /**
     * Audio route icons come in pairs, a full size and a _small one, for bluetooth, earpiece,
     * headset and speaker.
     */
    public static final int ic_route_bluetooth = R.drawable.ic_route_bluetooth;
    public static final int ic_route_bluetooth_small = R.drawable.ic_route_bluetooth_small;
    public static final int ic_route_earpiece = R.drawable.ic_route_earpiece;
    public static final int ic_route_earpiece_small = R.drawable.ic_route_earpiece_small;
    public static final int ic_route_headset = R.drawable.ic_route_headset;
    public static final int ic_route_headset_small = R.drawable.ic_route_headset_small;
    public static final int ic_route_speaker = R.drawable.ic_route_speaker;
    public static final int ic_route_speaker_small = R.drawable.ic_route_speaker_small;
    public static final int im_more_conf_discover = R.drawable.im_more_conf_discover;
    public static final int im_more_conf_scheduled = R.drawable.im_more_conf_scheduled;
    public static final int network_info_icon_location = R.drawable.network_info_icon_location;
    public static final int preferenceIcon = R.drawable.preference_icon;
    public static final int sel_call_end = R.drawable.sel_call_end;
    /**
     * Both rounded-rect shapes share the radius part of their names and differ only in the suffix
     * after solid.
     */
    public static final int shape_rounded_rect_radius_10_solid_37383a = R.drawable.shape_rounded_rect_radius_10_solid_37383a;
    public static final int shape_rounded_rect_radius_10_solid_7f000000 = R.drawable.shape_rounded_rect_radius_10_solid_7f000000;
    public static final int theme_preview1 = R.drawable.theme_preview1;
    public static final int theme_preview2 = R.drawable.theme_preview2;

    /**
     * The private constructor keeps the class a holder of constants that is never instantiated.
     */
    private DrawableIds() {
    }
}
