/*
 * Keeps colour resource identifiers as public static int constants, with no methods or state
 * beyond these fields. The first group is integer literals whose names repeat their values in
 * hexadecimal, all with the upper 16 bits 0x7F06. The second copies fields of R.color, so each
 * alias holds a colour resource identifier rather than a colour, and turning it into an ARGB value
 * takes a resources lookup. The literals are compile-time constants inlined into whatever reads
 * them, while the aliases follow R as built, and no code here checks one group against the other.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/**
 * Abstract with only static members, so it cannot be constructed with new and serves as a
 * namespace for these ints.
 */
public abstract class ResourceIdsSecondary
{
	/**
	 * Lowest literal: 0x7F060000 is 2131099648, and 0x1B adds 27, giving 2131099675. With the
	 * upper bits fixed at 0x7F06, every value here stays between 2131099675 and 2131100876. That
	 * is above the 0x7F04 range of ResourceIdsPrimary, so no literal in one class equals a literal
	 * in the other.
	 */
	public static final int ID_7F06001B = 2131099675;
	/**
	 * Ascending order with gaps: 0x1C to 0x1F have no field, so the next constant is 0x20, which
	 * is 2131099648 + 32 = 2131099680.
	 */
	public static final int ID_7F060020 = 2131099680;
	public static final int ID_7F060021 = 2131099681;
	public static final int ID_7F060022 = 2131099682;
	public static final int ID_7F060023 = 2131099683;
	public static final int ID_7F060024 = 2131099684;
	public static final int ID_7F060025 = 2131099685;
	public static final int ID_7F060026 = 2131099686;
	public static final int ID_7F060027 = 2131099687;
	public static final int ID_7F060028 = 2131099688;
	public static final int ID_7F060029 = 2131099689;
	public static final int ID_7F06002A = 2131099690;
	public static final int ID_7F06002B = 2131099691;
	public static final int ID_7F06002C = 2131099692;
	public static final int ID_7F06002D = 2131099693;
	/**
	 * 0x44 is 68, so this holds 2131099716. The previous field was 0x2D, leaving 22 values between
	 * them without a constant.
	 */
	public static final int ID_7F060044 = 2131099716;
	public static final int ID_7F060047 = 2131099719;
	public static final int ID_7F06004A = 2131099722;
	public static final int ID_7F06004D = 2131099725;
	public static final int ID_7F06004E = 2131099726;
	public static final int ID_7F060056 = 2131099734;
	public static final int ID_7F060063 = 2131099747;
	public static final int ID_7F060064 = 2131099748;
	public static final int ID_7F060065 = 2131099749;
	public static final int ID_7F060066 = 2131099750;
	public static final int ID_7F060068 = 2131099752;
	public static final int ID_7F06006A = 2131099754;
	public static final int ID_7F06006B = 2131099755;
	public static final int ID_7F06006C = 2131099756;
	public static final int ID_7F06006D = 2131099757;
	public static final int ID_7F06006E = 2131099758;
	public static final int ID_7F06006F = 2131099759;
	public static final int ID_7F060071 = 2131099761;
	public static final int ID_7F060075 = 2131099765;
	public static final int ID_7F060076 = 2131099766;
	public static final int ID_7F060077 = 2131099767;
	public static final int ID_7F060078 = 2131099768;
	public static final int ID_7F060079 = 2131099769;
	public static final int ID_7F06007A = 2131099770;
	public static final int ID_7F06007B = 2131099771;
	public static final int ID_7F06007C = 2131099772;
	public static final int ID_7F06007D = 2131099773;
	public static final int ID_7F060081 = 2131099777;
	public static final int ID_7F060082 = 2131099778;
	public static final int ID_7F060084 = 2131099780;
	public static final int ID_7F060085 = 2131099781;
	public static final int ID_7F060087 = 2131099783;
	/**
	 * 0xA4 is 164, giving 2131099812, after a gap from 0x87.
	 */
	public static final int ID_7F0600A4 = 2131099812;
	/**
	 * Begins the longest unbroken run in this group, 0xA8 through 0xC2: 27 consecutive values from
	 * 2131099816 to 2131099842.
	 */
	public static final int ID_7F0600A8 = 2131099816;
	public static final int ID_7F0600A9 = 2131099817;
	public static final int ID_7F0600AA = 2131099818;
	public static final int ID_7F0600AB = 2131099819;
	public static final int ID_7F0600AC = 2131099820;
	public static final int ID_7F0600AD = 2131099821;
	public static final int ID_7F0600AE = 2131099822;
	public static final int ID_7F0600AF = 2131099823;
	public static final int ID_7F0600B0 = 2131099824;
	public static final int ID_7F0600B1 = 2131099825;
	public static final int ID_7F0600B2 = 2131099826;
	public static final int ID_7F0600B3 = 2131099827;
	public static final int ID_7F0600B4 = 2131099828;
	public static final int ID_7F0600B5 = 2131099829;
	public static final int ID_7F0600B6 = 2131099830;
	public static final int ID_7F0600B7 = 2131099831;
	public static final int ID_7F0600B8 = 2131099832;
	public static final int ID_7F0600B9 = 2131099833;
	public static final int ID_7F0600BA = 2131099834;
	public static final int ID_7F0600BB = 2131099835;
	public static final int ID_7F0600BC = 2131099836;
	public static final int ID_7F0600BD = 2131099837;
	public static final int ID_7F0600BE = 2131099838;
	public static final int ID_7F0600BF = 2131099839;
	public static final int ID_7F0600C0 = 2131099840;
	public static final int ID_7F0600C1 = 2131099841;
	public static final int ID_7F0600C2 = 2131099842;
	public static final int ID_7F0600CE = 2131099854;
	public static final int ID_7F0600D0 = 2131099856;
	public static final int ID_7F0600D1 = 2131099857;
	public static final int ID_7F0600D2 = 2131099858;
	public static final int ID_7F0600D3 = 2131099859;
	public static final int ID_7F0600D4 = 2131099860;
	public static final int ID_7F0600D5 = 2131099861;
	public static final int ID_7F0600D6 = 2131099862;
	public static final int ID_7F0600D7 = 2131099863;
	public static final int ID_7F0600DD = 2131099869;
	public static final int ID_7F0600DE = 2131099870;
	public static final int ID_7F0600DF = 2131099871;
	/**
	 * 0x10E is 270, so this constant is 2131099918. The gap from 0xDF before it spans 46 values.
	 */
	public static final int ID_7F06010E = 2131099918;
	public static final int ID_7F060112 = 2131099922;
	public static final int ID_7F060113 = 2131099923;
	public static final int ID_7F060116 = 2131099926;
	public static final int ID_7F060133 = 2131099955;
	public static final int ID_7F060134 = 2131099956;
	public static final int ID_7F060136 = 2131099958;
	public static final int ID_7F060137 = 2131099959;
	public static final int ID_7F060138 = 2131099960;
	public static final int ID_7F060145 = 2131099973;
	public static final int ID_7F06014A = 2131099978;
	public static final int ID_7F060154 = 2131099988;
	public static final int ID_7F06015B = 2131099995;
	public static final int ID_7F06015D = 2131099997;
	public static final int ID_7F06015F = 2131099999;
	public static final int ID_7F060160 = 2131100000;
	public static final int ID_7F060178 = 2131100024;
	public static final int ID_7F060179 = 2131100025;
	public static final int ID_7F06017A = 2131100026;
	public static final int ID_7F06017F = 2131100031;
	public static final int ID_7F060182 = 2131100034;
	public static final int ID_7F060183 = 2131100035;
	public static final int ID_7F060184 = 2131100036;
	public static final int ID_7F060186 = 2131100038;
	/**
	 * The widest jump in this group, from 0x186 to 0x3EA. 0x3EA is 1002, so this field is
	 * 2131100650, and the 611 values in between have no constant.
	 */
	public static final int ID_7F0603EA = 2131100650;
	public static final int ID_7F060437 = 2131100727;
	public static final int ID_7F060445 = 2131100741;
	public static final int ID_7F060446 = 2131100742;
	public static final int ID_7F06045D = 2131100765;
	public static final int ID_7F060460 = 2131100768;
	public static final int ID_7F060461 = 2131100769;
	public static final int ID_7F060469 = 2131100777;
	public static final int ID_7F06046B = 2131100779;
	public static final int ID_7F06046D = 2131100781;
	public static final int ID_7F06046E = 2131100782;
	public static final int ID_7F06046F = 2131100783;
	public static final int ID_7F06048A = 2131100810;
	public static final int ID_7F06048B = 2131100811;
	public static final int ID_7F06048C = 2131100812;
	public static final int ID_7F06048F = 2131100815;
	public static final int ID_7F060491 = 2131100817;
	public static final int ID_7F060496 = 2131100822;
	public static final int ID_7F06049F = 2131100831;
	public static final int ID_7F0604BE = 2131100862;
	public static final int ID_7F0604C0 = 2131100864;
	public static final int ID_7F0604C6 = 2131100870;
	public static final int ID_7F0604C8 = 2131100872;
	public static final int ID_7F0604C9 = 2131100873;
	public static final int ID_7F0604CA = 2131100874;
	public static final int ID_7F0604CB = 2131100875;
	/**
	 * Highest literal: 0x4CC is 1228, and 2131099648 + 1228 = 2131100876; the R.color aliases
	 * follow.
	 */
	public static final int ID_7F0604CC = 2131100876;

    // Symbolic names that the code reads, each an alias of its R entry.
    public static final int accent_button_disabled = R.color.accent_button_disabled;
    /**
     * Each button state, such as normal, pressed or disabled, is its own R.color entry and its own
     * int here. Nothing in this class groups them into one state list.
     */
    public static final int accent_button_normal = R.color.accent_button_normal;
    public static final int accent_button_pressed = R.color.accent_button_pressed;
    /**
     * Sorted as text, so avatarColor10 to avatarColor13 come before avatarColor2, although the
     * family runs numerically from 1 to 13.
     */
    public static final int avatarColor1 = R.color.avatarColor1;
    public static final int avatarColor10 = R.color.avatarColor10;
    public static final int avatarColor11 = R.color.avatarColor11;
    public static final int avatarColor12 = R.color.avatarColor12;
    public static final int avatarColor13 = R.color.avatarColor13;
    public static final int avatarColor2 = R.color.avatarColor2;
    public static final int avatarColor3 = R.color.avatarColor3;
    public static final int avatarColor4 = R.color.avatarColor4;
    public static final int avatarColor5 = R.color.avatarColor5;
    public static final int avatarColor6 = R.color.avatarColor6;
    public static final int avatarColor7 = R.color.avatarColor7;
    public static final int avatarColor8 = R.color.avatarColor8;
    public static final int avatarColor9 = R.color.avatarColor9;
    public static final int background_primary = R.color.background_primary;
    public static final int brand_button_normal = R.color.brand_button_normal;
    public static final int buttonFill = R.color.buttonFill;
    public static final int buttonRipple = R.color.buttonRipple;
    public static final int callIconDisabled = R.color.callIconDisabled;
    public static final int circle_button_alt_normal = R.color.circle_button_alt_normal;
    public static final int circle_button_disabled = R.color.circle_button_disabled;
    public static final int circle_button_normal = R.color.circle_button_normal;
    public static final int circle_button_pressed = R.color.circle_button_pressed;
    public static final int color_danger = R.color.color_danger;
    /**
     * The colorDoodle fields follow the same text sort, so colorDoodle10 to colorDoodle19 sit
     * between colorDoodle1 and colorDoodle2. Code that picks one by number has to name it rather
     * than rely on the order here.
     */
    public static final int colorDoodle1 = R.color.colorDoodle1;
    public static final int colorDoodle10 = R.color.colorDoodle10;
    public static final int colorDoodle11 = R.color.colorDoodle11;
    public static final int colorDoodle12 = R.color.colorDoodle12;
    public static final int colorDoodle13 = R.color.colorDoodle13;
    public static final int colorDoodle14 = R.color.colorDoodle14;
    public static final int colorDoodle15 = R.color.colorDoodle15;
    public static final int colorDoodle16 = R.color.colorDoodle16;
    public static final int colorDoodle17 = R.color.colorDoodle17;
    public static final int colorDoodle18 = R.color.colorDoodle18;
    public static final int colorDoodle19 = R.color.colorDoodle19;
    public static final int colorDoodle2 = R.color.colorDoodle2;
    public static final int colorDoodle20 = R.color.colorDoodle20;
    public static final int colorDoodle21 = R.color.colorDoodle21;
    public static final int colorDoodle22 = R.color.colorDoodle22;
    public static final int colorDoodle24 = R.color.colorDoodle24;
    public static final int colorDoodle25 = R.color.colorDoodle25;
    public static final int colorDoodle26 = R.color.colorDoodle26;
    public static final int colorDoodle27 = R.color.colorDoodle27;
    public static final int colorDoodle3 = R.color.colorDoodle3;
    public static final int colorDoodle4 = R.color.colorDoodle4;
    public static final int colorDoodle5 = R.color.colorDoodle5;
    public static final int colorDoodle6 = R.color.colorDoodle6;
    public static final int colorDoodle7 = R.color.colorDoodle7;
    public static final int colorDoodle8 = R.color.colorDoodle8;
    public static final int colorDoodle9 = R.color.colorDoodle9;
    public static final int default_avatar_color = R.color.default_avatar_color;
    /**
     * Upper-case like a constant name, but it is an alias like the rest, copying
     * R.color.DEFAULT_BACKGROUND_COLOR under the same name.
     */
    public static final int DEFAULT_BACKGROUND_COLOR = R.color.DEFAULT_BACKGROUND_COLOR;
    public static final int defaultCircleFillColor = R.color.defaultCircleFillColor;
    public static final int defaultCirclePageColor = R.color.defaultCirclePageColor;
    public static final int defaultCircleStrokeColor = R.color.defaultCircleStrokeColor;
    public static final int disabledBackgroundColor = R.color.disabledBackgroundColor;
    public static final int disabledFill = R.color.disabledFill;
    /**
     * doodle_icon_dark, doodle_page_dark and doodle_text_dark are named entries apart from the
     * numbered colorDoodle series, so counting through colorDoodle1 to colorDoodle27 does not
     * reach them.
     */
    public static final int doodle_icon_dark = R.color.doodle_icon_dark;
    public static final int doodle_page_dark = R.color.doodle_page_dark;
    public static final int doodle_text_dark = R.color.doodle_text_dark;
    public static final int email_color = R.color.email_color;
    public static final int emptyNameColor = R.color.emptyNameColor;
    public static final int expired_button_background = R.color.expired_button_background;
    public static final int expired_button_text = R.color.expired_button_text;
    public static final int floatIconTint = R.color.floatIconTint;
    public static final int google_color = R.color.google_color;
    public static final int greenSea1 = R.color.greenSea1;
    public static final int highlight_button_disabled = R.color.highlight_button_disabled;
    public static final int huawei_color = R.color.huawei_color;
    public static final int large_button_disabled = R.color.large_button_disabled;
    public static final int large_button_normal = R.color.large_button_normal;
    public static final int large_button_pressed = R.color.large_button_pressed;
    public static final int large_button_selected = R.color.large_button_selected;
    public static final int menu_icon_tint = R.color.menu_icon_tint;
    public static final int menuText = R.color.menuText;
    public static final int moreCommentsHighlight = R.color.moreCommentsHighlight;
    public static final int mute_tint = R.color.mute_tint;
    public static final int normalBackgroundColor = R.color.normalBackgroundColor;
    public static final int overlay_background = R.color.overlay_background;
    public static final int p = R.color.p;
    public static final int panelFill = R.color.panelFill;
    public static final int phone_color = R.color.phone_color;
    public static final int placeholderBackground = R.color.placeholderBackground;
    public static final int primary_button_normal = R.color.primary_button_normal;
    public static final int primary_button_pressed = R.color.primary_button_pressed;
    public static final int primary_button_selected = R.color.primary_button_selected;
    public static final int primaryTextColor = R.color.primaryTextColor;
    public static final int progressColor = R.color.progressColor;
    public static final int recordVoiceCancelColor = R.color.recordVoiceCancelColor;
    public static final int ripple_close_button = R.color.ripple_close_button;
    public static final int ripple_default = R.color.ripple_default;
    public static final int ripple_primary = R.color.ripple_primary;
    public static final int rippleColor = R.color.rippleColor;
    /**
     * One of the two aliases whose Java name differs from its R name: camel case here, snake case
     * in R. Searching R for searchHintColor finds nothing; the entry is search_hint_color.
     */
    public static final int searchHintColor = R.color.search_hint_color;
    /**
     * Same renaming as the line above: searchTextColor points at R.color.search_text_color.
     */
    public static final int searchTextColor = R.color.search_text_color;
    public static final int selectableRipple = R.color.selectableRipple;
    public static final int selectedBackgroundColor = R.color.selectedBackgroundColor;
    public static final int stroke_end_color = R.color.stroke_end_color;
    public static final int stroke_start_color = R.color.stroke_start_color;
    public static final int t = R.color.t;
    public static final int textSecondary = R.color.textSecondary;
    public static final int toggle_button_active = R.color.toggle_button_active;
    public static final int unselectedFill = R.color.unselectedFill;
    public static final int verify_phone_tip_color = R.color.verify_phone_tip_color;
    public static final int videoPauseMaskColor = R.color.videoPauseMaskColor;
    public static final int warning_button_disabled = R.color.warning_button_disabled;
    public static final int warning_button_normal = R.color.warning_button_normal;
    public static final int warning_button_pressed = R.color.warning_button_pressed;
    /**
     * This and webBackgroundLight below are separate R.color ids. The field does not switch with
     * the theme, since an R.color id is a fixed number, and any light or dark variation lives in
     * the resource itself.
     */
    public static final int webBackgroundDark = R.color.webBackgroundDark;
    public static final int webBackgroundLight = R.color.webBackgroundLight;
}
