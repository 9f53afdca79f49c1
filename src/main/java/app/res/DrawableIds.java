/*
 * Each value is a drawable id. ContextCompat.getDrawable or setImageResource turns it into a
 * Drawable. Drawables loaded from one id share their constant state, so mutate() is needed before
 * tinting one alone. Almost every alias is a camelCase spelling of a snake_case resource name, as
 * adFreeIcon is R.drawable.ad_free_icon. A search for the file name finds the resource but not
 * this alias. Only the two ic_conf_answer entries keep their resource names.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/** Drawables that the code reads through this class; each name is an alias of its R entry. */
public final class DrawableIds {
    public static final int adFreeIcon = R.drawable.ad_free_icon;
    public static final int appIconsIcon = R.drawable.app_icons_icon;
    public static final int appIconsImage = R.drawable.app_icons_image;
    public static final int badgeIcon = R.drawable.badge_icon;
    public static final int benefitGroupBackground = R.drawable.benefit_group_background;
    public static final int callRecordingIcon = R.drawable.call_recording_icon;
    /**
     * The benefit icons are grouped by prefix (familyBenefitIcon, premiumBenefitIcon,
     * premiumFamilyBenefitIcon). Each one is its own resource, so deleting or renaming one breaks
     * at build time only the alias that names it.
     */
    public static final int familyBenefitIcon = R.drawable.family_benefit_icon;
    public static final int familyPlanCoverImage = R.drawable.family_plan_cover_image;
    public static final int familyPlanHeader = R.drawable.family_plan_header;
    public static final int familyPlanHeaderImage = R.drawable.family_plan_header_image;
    public static final int familyPlanLogo = R.drawable.family_plan_logo;
    public static final int fasterLoadingIcon = R.drawable.faster_loading_icon;
    public static final int gamesIcon = R.drawable.games_icon;
    public static final int groupCallIcon = R.drawable.group_call_icon;
    public static final int hdCallIcon = R.drawable.hd_call_icon;
    public static final int hdCallImage = R.drawable.hd_call_image;
    public static final int ic_conf_answer_video = R.drawable.ic_conf_answer_video;
    public static final int ic_conf_answer_voice = R.drawable.ic_conf_answer_voice;
    /**
     * Some features have a banner plus a video cover: kidsFriends, liveLocation, parentPhone and
     * sensitiveContent. Others, such as appIcons or memories, have an icon plus an image. Each of
     * the five banners, premiumAccountsBanner included, has a matching ...BannerColor in ColorIds,
     * so a new banner usually needs an alias in both classes.
     */
    public static final int kidsFriendsBanner = R.drawable.kids_friends_banner;
    public static final int kidsFriendsVideoCover = R.drawable.kids_friends_video_cover;
    public static final int liveLocationBanner = R.drawable.live_location_banner;
    public static final int liveLocationVideoCover = R.drawable.live_location_video_cover;
    public static final int memoriesIcon = R.drawable.memories_icon;
    public static final int memoriesImage = R.drawable.memories_image;
    public static final int parentAccountImage = R.drawable.parent_account_image;
    public static final int parentAccountVideoCover = R.drawable.parent_account_video_cover;
    public static final int parentPhoneBanner = R.drawable.parent_phone_banner;
    public static final int parentPhoneVideoCover = R.drawable.parent_phone_video_cover;
    public static final int phoneCallIcon = R.drawable.phone_call_icon;
    public static final int phoneCallImage = R.drawable.phone_call_image;
    public static final int premiumAccountsBanner = R.drawable.premium_accounts_banner;
    public static final int premiumAccountsIcon = R.drawable.premium_accounts_icon;
    public static final int premiumAccountsImage = R.drawable.premium_accounts_image;
    public static final int premiumBenefitIcon = R.drawable.premium_benefit_icon;
    public static final int premiumFamilyBenefitIcon = R.drawable.premium_family_benefit_icon;
    public static final int premiumPlanHeader = R.drawable.premium_plan_header;
    public static final int premiumPlanLogo = R.drawable.premium_plan_logo;
    public static final int ringtonesIcon = R.drawable.ringtones_icon;
    public static final int ringtonesImage = R.drawable.ringtones_image;
    public static final int sensitiveContentBanner = R.drawable.sensitive_content_banner;
    public static final int sensitiveContentVideoCover = R.drawable.sensitive_content_video_cover;
    public static final int stickersIcon = R.drawable.stickers_icon;
    public static final int stickersImage = R.drawable.stickers_image;
    public static final int themesIcon = R.drawable.themes_icon;
    public static final int themesImage = R.drawable.themes_image;
    /**
     * videoLengthIcon, unlike most feature icons here, has no image alias beside it.
     */
    public static final int videoLengthIcon = R.drawable.video_length_icon;

    private DrawableIds() {
    }
}
