/*
 * Maps drawable resource entries to int aliases, kept in alphabetical order by alias name, in a
 * final class whose private constructor stops instantiation. Nine of the names (appIcon1 through
 * appIcon8 and appIconDefault) also appear in IconNames, but those point at mipmap entries. The
 * two sets are separate resources, so a caller picks the class that matches the resource type it
 * loads. The five banner names match colour entries in ColorIds.
 */
package ids;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class IconRes {
    /**
     * This is the drawable twin of IconNames.appIcon1. The mipmap and drawable entries of one name
     * are distinct entries, and their ids are not interchangeable.
     */
    public static final int appIcon1 = R.drawable.app_icon1;
    public static final int appIcon2 = R.drawable.app_icon2;
    public static final int appIcon3 = R.drawable.app_icon3;
    public static final int appIcon4 = R.drawable.app_icon4;
    public static final int appIcon5 = R.drawable.app_icon5;
    public static final int appIcon6 = R.drawable.app_icon6;
    public static final int appIcon7 = R.drawable.app_icon7;
    public static final int appIcon8 = R.drawable.app_icon8;
    public static final int appIconDefault = R.drawable.app_icon_default;
    /**
     * Each banner drawable has a ColorIds entry with the same alias name, and that entry is a
     * colour resource rather than an image.
     */
    public static final int bannerFive = R.drawable.banner_five;
    public static final int bannerFour = R.drawable.banner_four;
    public static final int bannerOne = R.drawable.banner_one;
    public static final int bannerThree = R.drawable.banner_three;
    public static final int bannerTwo = R.drawable.banner_two;
    public static final int benefitItemIcon = R.drawable.benefit_item_icon;
    public static final int callGamesImage = R.drawable.call_games_image;
    public static final int callRecordingsImage = R.drawable.call_recordings_image;
    /**
     * Several features come as a ...ButtonIcon and ...Image pair: connectToPhone, customIcons,
     * exclusiveRingtones, exclusiveStickers, exclusiveThemes, hdCalls and saveMemories. The two
     * members of a pair are separate drawables, so changing one leaves the other as it was.
     */
    public static final int connectToPhoneButtonIcon = R.drawable.connect_to_phone_button_icon;
    public static final int connectToPhoneImage = R.drawable.connect_to_phone_image;
    public static final int customIconsButtonIcon = R.drawable.custom_icons_button_icon;
    public static final int customIconsImage = R.drawable.custom_icons_image;
    public static final int cyvabexTeam = R.drawable.cyvabex_team;
    public static final int emptyCallLogs = R.drawable.empty_call_logs;
    public static final int emptyIcon = R.drawable.empty_icon;
    public static final int exclusiveRingtonesButtonIcon = R.drawable.exclusive_ringtones_button_icon;
    public static final int exclusiveRingtonesImage = R.drawable.exclusive_ringtones_image;
    public static final int exclusiveStickersButtonIcon = R.drawable.exclusive_stickers_button_icon;
    public static final int exclusiveStickersImage = R.drawable.exclusive_stickers_image;
    public static final int exclusiveThemesButtonIcon = R.drawable.exclusive_themes_button_icon;
    public static final int exclusiveThemesImage = R.drawable.exclusive_themes_image;
    public static final int familyPlanBackground = R.drawable.family_plan_background;
    public static final int familyPlanHeader = R.drawable.family_plan_header;
    public static final int familyPlanIcon = R.drawable.family_plan_icon;
    public static final int fasterLoadingImage = R.drawable.faster_loading_image;
    public static final int hdCallsButtonIcon = R.drawable.hd_calls_button_icon;
    public static final int hdCallsImage = R.drawable.hd_calls_image;
    public static final int largeMeetingsImage = R.drawable.large_meetings_image;
    public static final int liveLocationBanner = R.drawable.live_location_banner;
    /**
     * There are four notification guide entries: a base one, a label, and Legacy and Oreo
     * variants, each with its own drawable id.
     */
    public static final int notificationGuide = R.drawable.notification_guide;
    public static final int notificationGuideLabel = R.drawable.notification_guide_label;
    public static final int notificationGuideLegacy = R.drawable.notification_guide_legacy;
    public static final int notificationGuideOreo = R.drawable.notification_guide_oreo;
    public static final int premiumBadgeImage = R.drawable.premium_badge_image;
    public static final int saveMemoriesButtonIcon = R.drawable.save_memories_button_icon;
    public static final int saveMemoriesImage = R.drawable.save_memories_image;
    public static final int shareLongVideosImage = R.drawable.share_long_videos_image;
    public static final int turnOffAdsImage = R.drawable.turn_off_ads_image;

    private IconRes() {
    }
}
