/*
 * Keeps Android resource identifiers as public static int constants that other code reads by name,
 * with no methods and no state beyond these fields. The first group is plain integer literals
 * whose names repeat their values in hexadecimal. The second group copies fields of the generated
 * R class: mostly R.attr entries, plus a few R.integer and R.id ones. The literals are
 * compile-time constants, so Java copies their values into every class that reads them, and a
 * change here takes effect only after those readers are recompiled. Nothing in the class links a
 * literal to an alias or checks that the two groups agree.
 */
package app.res;

import com.zenrimex.cyvabex.R;

/**
 * Every member is a static field, so there is no state to construct. Marking the class abstract
 * stops direct instantiation with new, though it does not stop a subclass, which would see the
 * same fields by inheritance.
 */
public abstract class ResourceIdsPrimary
{
	/**
	 * Lowest literal: 0x7F040000 is 2130706432 plus 262144, giving 2130968576. Across this group
	 * the upper 16 bits stay at 0x7F04 and only the low 16 bits change, from 0x0000 here up to
	 * 0x08D6 at the end, so every value lies between 2130968576 and 2130970838.
	 */
	public static final int ID_7F040000 = 2130968576;
	/**
	 * Fields run in ascending order of value and skip numbers freely. After 0x0000 the next entry
	 * is 0x0006, so 2130968577 to 2130968581 have no field, and a search by value for them finds
	 * nothing.
	 */
	public static final int ID_7F040006 = 2130968582;
	public static final int ID_7F040008 = 2130968584;
	public static final int ID_7F04000A = 2130968586;
	public static final int ID_7F04000B = 2130968587;
	public static final int ID_7F04000C = 2130968588;
	public static final int ID_7F04000F = 2130968591;
	public static final int ID_7F040010 = 2130968592;
	public static final int ID_7F040016 = 2130968598;
	public static final int ID_7F040017 = 2130968599;
	public static final int ID_7F040018 = 2130968600;
	public static final int ID_7F04001B = 2130968603;
	public static final int ID_7F04001C = 2130968604;
	public static final int ID_7F04001D = 2130968605;
	public static final int ID_7F04001E = 2130968606;
	public static final int ID_7F040020 = 2130968608;
	public static final int ID_7F040021 = 2130968609;
	public static final int ID_7F040022 = 2130968610;
	/**
	 * Worked check of the naming: 0x2B is 43, and 2130968576 + 43 = 2130968619, the value assigned
	 * here. The jump from 0x22 to 0x2B is another run of numbers with no field.
	 */
	public static final int ID_7F04002B = 2130968619;
	public static final int ID_7F040031 = 2130968625;
	public static final int ID_7F040032 = 2130968626;
	public static final int ID_7F040033 = 2130968627;
	public static final int ID_7F040034 = 2130968628;
	public static final int ID_7F040035 = 2130968629;
	public static final int ID_7F040036 = 2130968630;
	public static final int ID_7F040037 = 2130968631;
	public static final int ID_7F040039 = 2130968633;
	public static final int ID_7F04003A = 2130968634;
	public static final int ID_7F04003C = 2130968636;
	public static final int ID_7F04003E = 2130968638;
	public static final int ID_7F040041 = 2130968641;
	public static final int ID_7F040042 = 2130968642;
	public static final int ID_7F040046 = 2130968646;
	public static final int ID_7F04004F = 2130968655;
	public static final int ID_7F040050 = 2130968656;
	public static final int ID_7F040054 = 2130968660;
	public static final int ID_7F040055 = 2130968661;
	public static final int ID_7F040056 = 2130968662;
	public static final int ID_7F040057 = 2130968663;
	public static final int ID_7F04005A = 2130968666;
	public static final int ID_7F04005B = 2130968667;
	public static final int ID_7F04005F = 2130968671;
	public static final int ID_7F040060 = 2130968672;
	public static final int ID_7F040068 = 2130968680;
	public static final int ID_7F040073 = 2130968691;
	public static final int ID_7F040075 = 2130968693;
	public static final int ID_7F040077 = 2130968695;
	public static final int ID_7F04007B = 2130968699;
	public static final int ID_7F04007C = 2130968700;
	public static final int ID_7F040081 = 2130968705;
	public static final int ID_7F040083 = 2130968707;
	public static final int ID_7F040084 = 2130968708;
	public static final int ID_7F040085 = 2130968709;
	public static final int ID_7F040086 = 2130968710;
	public static final int ID_7F040087 = 2130968711;
	public static final int ID_7F040089 = 2130968713;
	public static final int ID_7F04008A = 2130968714;
	public static final int ID_7F04008D = 2130968717;
	public static final int ID_7F040090 = 2130968720;
	/**
	 * The values jump from 0x90 to 0xA4 here: 0xA4 is 164, so the constant is 2130968576 + 164 =
	 * 2130968740.
	 */
	public static final int ID_7F0400A4 = 2130968740;
	public static final int ID_7F0400A5 = 2130968741;
	public static final int ID_7F0400A6 = 2130968742;
	public static final int ID_7F0400A8 = 2130968744;
	public static final int ID_7F0400A9 = 2130968745;
	public static final int ID_7F0400AA = 2130968746;
	public static final int ID_7F0400AB = 2130968747;
	public static final int ID_7F0400AC = 2130968748;
	public static final int ID_7F0400AF = 2130968751;
	public static final int ID_7F0400B0 = 2130968752;
	public static final int ID_7F0400B1 = 2130968753;
	public static final int ID_7F0400B2 = 2130968754;
	public static final int ID_7F0400B3 = 2130968755;
	public static final int ID_7F0400B4 = 2130968756;
	public static final int ID_7F0400B5 = 2130968757;
	public static final int ID_7F0400B6 = 2130968758;
	public static final int ID_7F0400B9 = 2130968761;
	public static final int ID_7F0400BA = 2130968762;
	public static final int ID_7F0400C2 = 2130968770;
	public static final int ID_7F0400C5 = 2130968773;
	public static final int ID_7F0400C6 = 2130968774;
	public static final int ID_7F0400C7 = 2130968775;
	public static final int ID_7F0400CD = 2130968781;
	public static final int ID_7F0400CE = 2130968782;
	public static final int ID_7F0400DB = 2130968795;
	public static final int ID_7F0400EC = 2130968812;
	/**
	 * A wider gap, from 0xEC to 0x163. 0x163 is 355, so this field holds 2130968931, and the 118
	 * values in between have no constant.
	 */
	public static final int ID_7F040163 = 2130968931;
	public static final int ID_7F040164 = 2130968932;
	/**
	 * Starts an unbroken run from 0x198 to 0x1A2, eleven consecutive values from 2130968984 to
	 * 2130968994. The run breaks at 0x1A3 and 0x1A4, which have no field.
	 */
	public static final int ID_7F040198 = 2130968984;
	public static final int ID_7F040199 = 2130968985;
	public static final int ID_7F04019A = 2130968986;
	public static final int ID_7F04019B = 2130968987;
	public static final int ID_7F04019C = 2130968988;
	public static final int ID_7F04019D = 2130968989;
	public static final int ID_7F04019E = 2130968990;
	public static final int ID_7F04019F = 2130968991;
	public static final int ID_7F0401A0 = 2130968992;
	public static final int ID_7F0401A1 = 2130968993;
	public static final int ID_7F0401A2 = 2130968994;
	public static final int ID_7F0401A5 = 2130968997;
	public static final int ID_7F0401A6 = 2130968998;
	public static final int ID_7F0401A7 = 2130968999;
	public static final int ID_7F0401A9 = 2130969001;
	public static final int ID_7F0401AA = 2130969002;
	public static final int ID_7F0401AB = 2130969003;
	public static final int ID_7F0401AC = 2130969004;
	public static final int ID_7F0401AD = 2130969005;
	public static final int ID_7F0401AE = 2130969006;
	public static final int ID_7F0401AF = 2130969007;
	/**
	 * 0x29E is 670, so 2130968576 + 670 = 2130969246. The distance from the previous field, 0x1AF,
	 * is 239 values.
	 */
	public static final int ID_7F04029E = 2130969246;
	public static final int ID_7F04029F = 2130969247;
	/**
	 * 0x3E1 is 993, giving 2130969569. The fields 0x3F1 to 0x3F9 that follow form a run of nine
	 * consecutive values.
	 */
	public static final int ID_7F0403E1 = 2130969569;
	public static final int ID_7F0403E8 = 2130969576;
	public static final int ID_7F0403EE = 2130969582;
	public static final int ID_7F0403F1 = 2130969585;
	public static final int ID_7F0403F2 = 2130969586;
	public static final int ID_7F0403F3 = 2130969587;
	public static final int ID_7F0403F4 = 2130969588;
	public static final int ID_7F0403F5 = 2130969589;
	public static final int ID_7F0403F6 = 2130969590;
	public static final int ID_7F0403F7 = 2130969591;
	public static final int ID_7F0403F8 = 2130969592;
	public static final int ID_7F0403F9 = 2130969593;
	/**
	 * Opens a run of eleven consecutive values, 0x404 to 0x40E, which is 2130969604 to 2130969614.
	 */
	public static final int ID_7F040404 = 2130969604;
	public static final int ID_7F040405 = 2130969605;
	public static final int ID_7F040406 = 2130969606;
	public static final int ID_7F040407 = 2130969607;
	public static final int ID_7F040408 = 2130969608;
	public static final int ID_7F040409 = 2130969609;
	public static final int ID_7F04040A = 2130969610;
	public static final int ID_7F04040B = 2130969611;
	public static final int ID_7F04040C = 2130969612;
	public static final int ID_7F04040D = 2130969613;
	public static final int ID_7F04040E = 2130969614;
	public static final int ID_7F040410 = 2130969616;
	public static final int ID_7F040411 = 2130969617;
	public static final int ID_7F040413 = 2130969619;
	public static final int ID_7F040417 = 2130969623;
	public static final int ID_7F040418 = 2130969624;
	public static final int ID_7F040419 = 2130969625;
	public static final int ID_7F04041A = 2130969626;
	public static final int ID_7F04041B = 2130969627;
	public static final int ID_7F04041C = 2130969628;
	public static final int ID_7F04041D = 2130969629;
	public static final int ID_7F04041E = 2130969630;
	public static final int ID_7F04041F = 2130969631;
	public static final int ID_7F040420 = 2130969632;
	public static final int ID_7F040421 = 2130969633;
	public static final int ID_7F040422 = 2130969634;
	public static final int ID_7F040424 = 2130969636;
	public static final int ID_7F040427 = 2130969639;
	public static final int ID_7F040428 = 2130969640;
	public static final int ID_7F04042A = 2130969642;
	public static final int ID_7F040434 = 2130969652;
	public static final int ID_7F040438 = 2130969656;
	public static final int ID_7F040439 = 2130969657;
	public static final int ID_7F04043A = 2130969658;
	public static final int ID_7F04043B = 2130969659;
	public static final int ID_7F04044B = 2130969675;
	public static final int ID_7F04044D = 2130969677;
	public static final int ID_7F04044E = 2130969678;
	public static final int ID_7F040455 = 2130969685;
	public static final int ID_7F040457 = 2130969687;
	public static final int ID_7F04045F = 2130969695;
	public static final int ID_7F040461 = 2130969697;
	public static final int ID_7F040466 = 2130969702;
	public static final int ID_7F04046A = 2130969706;
	public static final int ID_7F04046B = 2130969707;
	public static final int ID_7F04046C = 2130969708;
	public static final int ID_7F04046F = 2130969711;
	public static final int ID_7F040475 = 2130969717;
	public static final int ID_7F040476 = 2130969718;
	public static final int ID_7F040477 = 2130969719;
	public static final int ID_7F040478 = 2130969720;
	public static final int ID_7F04047E = 2130969726;
	/**
	 * 0x5D0 is 1488, so this constant is 2130970064. It is the first field above 0x47E, with 337
	 * values between them that have no constant.
	 */
	public static final int ID_7F0405D0 = 2130970064;
	public static final int ID_7F0405D6 = 2130970070;
	public static final int ID_7F040683 = 2130970243;
	public static final int ID_7F040684 = 2130970244;
	public static final int ID_7F0406BC = 2130970300;
	public static final int ID_7F0406BD = 2130970301;
	public static final int ID_7F0406BE = 2130970302;
	/**
	 * 0x726 is 1830, giving 2130970406. The fields 0x729 to 0x72D after it are five consecutive
	 * values.
	 */
	public static final int ID_7F040726 = 2130970406;
	public static final int ID_7F040729 = 2130970409;
	public static final int ID_7F04072A = 2130970410;
	public static final int ID_7F04072B = 2130970411;
	public static final int ID_7F04072C = 2130970412;
	public static final int ID_7F04072D = 2130970413;
	public static final int ID_7F04083F = 2130970687;
	public static final int ID_7F040843 = 2130970691;
	public static final int ID_7F040844 = 2130970692;
	public static final int ID_7F040846 = 2130970694;
	public static final int ID_7F040847 = 2130970695;
	public static final int ID_7F04084A = 2130970698;
	/**
	 * Highest literal: 0x8D6 is 2262, so 2130968576 + 2262 = 2130970838. Each literal is a
	 * constant expression, so it can serve as a case label in a switch. The R aliases below can do
	 * that only if the R fields they copy are constant expressions themselves.
	 */
	public static final int ID_7F0408D6 = 2130970838;

    // Symbolic names that the code reads, each an alias of its R entry.
    public static final int accentColor = R.attr.accentColor;
    /**
     * The alias copies the attribute's id number, not its resolved value. To get what the
     * attribute refers to, code has to resolve this id against a theme.
     */
    public static final int audioBluetoothIcon = R.attr.audioBluetoothIcon;
    public static final int audioCallButtonColor = R.attr.audioCallButtonColor;
    public static final int audioEarpieceIcon = R.attr.audioEarpieceIcon;
    public static final int audioHeadsetIcon = R.attr.audioHeadsetIcon;
    public static final int audioSpeakerIcon = R.attr.audioSpeakerIcon;
    public static final int backgroundColorDefault = R.attr.backgroundColorDefault;
    public static final int backgroundColorEditable = R.attr.backgroundColorEditable;
    /**
     * Field names copy R's spelling exactly, whether snake case as here or camel case as on the
     * neighbouring lines, so the same name finds the same entry in both places.
     */
    public static final int bg_color_enabled = R.attr.bg_color_enabled;
    public static final int bluetoothButtonColor = R.attr.bluetoothButtonColor;
    public static final int callAddMemberIcon = R.attr.callAddMemberIcon;
    public static final int callAudioIcon = R.attr.callAudioIcon;
    public static final int callCameraIcon = R.attr.callCameraIcon;
    public static final int callChatIcon = R.attr.callChatIcon;
    public static final int callFlipCameraIcon = R.attr.callFlipCameraIcon;
    public static final int callGameIcon = R.attr.callGameIcon;
    public static final int callHangupIcon = R.attr.callHangupIcon;
    public static final int callInviteIcon = R.attr.callInviteIcon;
    public static final int callLayoutCancelIcon = R.attr.callLayoutCancelIcon;
    public static final int callLayoutConfirmColor = R.attr.callLayoutConfirmColor;
    public static final int callLayoutConfirmIcon = R.attr.callLayoutConfirmIcon;
    public static final int callMoreIcon = R.attr.callMoreIcon;
    public static final int callMuteIcon = R.attr.callMuteIcon;
    /**
     * Holds the attribute id, not a ratio. The number itself only exists after the attribute is
     * resolved in a theme, and this field stays an int identifier either way.
     */
    public static final int callPagerWidthRatio = R.attr.callPagerWidthRatio;
    public static final int callRaiseHandIcon = R.attr.callRaiseHandIcon;
    public static final int callRecordVideoIcon = R.attr.callRecordVideoIcon;
    public static final int callRecordVoiceIcon = R.attr.callRecordVoiceIcon;
    public static final int callToActionTextColor = R.attr.callToActionTextColor;
    public static final int callVoiceMuteIcon = R.attr.callVoiceMuteIcon;
    public static final int callVoiceSpeakerIcon = R.attr.callVoiceSpeakerIcon;
    public static final int cancelButtonColor = R.attr.cancelButtonColor;
    public static final int cancelImage = R.attr.cancelImage;
    public static final int cardBackground = R.attr.cardBackground;
    public static final int cardBackgroundAttr = R.attr.cardBackgroundAttr;
    public static final int circleIndicatorStyle = R.attr.circleIndicatorStyle;
    public static final int colorAttention = R.attr.colorAttention;
    public static final int colorWarning = R.attr.colorWarning;
    public static final int conditionDisabledColor = R.attr.conditionDisabledColor;
    public static final int conditionValidColor = R.attr.conditionValidColor;
    public static final int confirmImage = R.attr.confirmImage;
    public static final int confirmImageWithSub = R.attr.confirmImageWithSub;
    public static final int cyvabexIdIcon = R.attr.cyvabexIdIcon;
    public static final int default_gray = R.attr.default_gray;
    public static final int default_text = R.attr.default_text;
    public static final int default_text_disabled = R.attr.default_text_disabled;
    public static final int dialogTopIcon = R.attr.dialogTopIcon;
    public static final int earpieceButtonColor = R.attr.earpieceButtonColor;
    /**
     * Unlike its neighbours, this alias comes from R.integer, so it names an integer resource
     * rather than a theme attribute. The int stored here is that resource's identifier, not the
     * span count; reading the count takes a resources lookup with it.
     */
    public static final int emojiSpanCount = R.integer.emojiSpanCount;
    public static final int errorTextColor = R.attr.errorTextColor;
    /**
     * An R.id alias. Id, attr and integer identifiers share this one class, and only the
     * right-hand side of each line shows which kind a field holds.
     */
    public static final int feedback_fragment = R.id.feedback_fragment;
    public static final int fieldBackground = R.attr.fieldBackground;
    public static final int forbidden_icon = R.attr.forbidden_icon;
    public static final int groupItemPaddingHorizontal = R.attr.groupItemPaddingHorizontal;
    public static final int groupItemPaddingVertical = R.attr.groupItemPaddingVertical;
    public static final int guideLinkColor = R.attr.guideLinkColor;
    public static final int handButtonColor = R.attr.handButtonColor;
    public static final int hangupButtonColor = R.attr.hangupButtonColor;
    public static final int headsetButtonColor = R.attr.headsetButtonColor;
    public static final int highlight_color = R.attr.highlight_color;
    /**
     * highlightColor and highlight_color on the line above alias two distinct R.attr entries.
     * Swapping one for the other reads a different attribute, even though the names differ only in
     * style.
     */
    public static final int highlightColor = R.attr.highlightColor;
    public static final int icon = R.attr.icon;
    public static final int icon_groups = R.attr.icon_groups;
    public static final int iconAttention = R.attr.iconAttention;
    public static final int iconBluetooth = R.attr.iconBluetooth;
    public static final int iconFamily = R.attr.iconFamily;
    public static final int iconSuccess = R.attr.iconSuccess;
    public static final int iconTransfer = R.attr.iconTransfer;
    public static final int iconUnstar = R.attr.iconUnstar;
    public static final int image_placeholder = R.attr.image_placeholder;
    public static final int inputBackgroundAlt = R.attr.inputBackgroundAlt;
    public static final int inputBackgroundDefault = R.attr.inputBackgroundDefault;
    public static final int inputColorDefault = R.attr.inputColorDefault;
    public static final int inputColorEditable = R.attr.inputColorEditable;
    public static final int layoutOptionFirstIcon = R.attr.layoutOptionFirstIcon;
    public static final int layoutOptionSecondIcon = R.attr.layoutOptionSecondIcon;
    public static final int layoutOptionThirdIcon = R.attr.layoutOptionThirdIcon;
    public static final int layoutSelectorTint = R.attr.layoutSelectorTint;
    public static final int link_color = R.attr.link_color;
    /**
     * Distinct from link_color above; the two are separate R.attr entries with their own ids.
     */
    public static final int linkColor = R.attr.linkColor;
    public static final int listItemBackground = R.attr.listItemBackground;
    public static final int listItemContentPadding = R.attr.listItemContentPadding;
    public static final int listItemPaddingHorizontal = R.attr.listItemPaddingHorizontal;
    public static final int listItemPaddingVertical = R.attr.listItemPaddingVertical;
    public static final int loadingLottieStyle = R.attr.loadingLottieStyle;
    public static final int loadingType = R.attr.loadingType;
    /**
     * Another R.id alias. The five R.id fields in this class are feedback_fragment,
     * login_next_fragment, parent_account_verify_fragment, parent_phone_verify_fragment and
     * phone_login_fragment.
     */
    public static final int login_next_fragment = R.id.login_next_fragment;
    public static final int micButtonColor = R.attr.micButtonColor;
    public static final int N1 = R.attr.N1;
    public static final int offlineIcon = R.attr.offlineIcon;
    public static final int operationWidthPercent = R.attr.operationWidthPercent;
    public static final int outcall_audio_icon = R.attr.outcall_audio_icon;
    public static final int outcall_contacts_icon = R.attr.outcall_contacts_icon;
    public static final int outcall_end_icon = R.attr.outcall_end_icon;
    public static final int outcall_hangup_icon = R.attr.outcall_hangup_icon;
    public static final int outcall_mute_icon = R.attr.outcall_mute_icon;
    public static final int outcall_redial_icon = R.attr.outcall_redial_icon;
    /**
     * pageBackground, pageBackgroundAlt and pageBackgroundDefault are three separate attributes.
     * Each field holds only its own id, and none falls back to another.
     */
    public static final int pageBackground = R.attr.pageBackground;
    public static final int pageBackgroundAlt = R.attr.pageBackgroundAlt;
    public static final int pageBackgroundDefault = R.attr.pageBackgroundDefault;
    public static final int parent_account_verify_fragment = R.id.parent_account_verify_fragment;
    public static final int parent_phone_verify_fragment = R.id.parent_phone_verify_fragment;
    public static final int phone_login_fragment = R.id.phone_login_fragment;
    public static final int photoPlaceholder = R.attr.photoPlaceholder;
    public static final int positiveButtonColor = R.attr.positiveButtonColor;
    /**
     * primary and primaryColor, like theme_color_primary further down, are different R.attr
     * entries with their own ids.
     */
    public static final int primary = R.attr.primary;
    public static final int primaryColor = R.attr.primaryColor;
    public static final int qrcodeIcon = R.attr.qrcodeIcon;
    public static final int radioButtonPreferenceStyle = R.attr.radioButtonPreferenceStyle;
    public static final int recordingDeclinedIcon = R.attr.recordingDeclinedIcon;
    public static final int recordingStoppedIcon = R.attr.recordingStoppedIcon;
    public static final int recordVideoColor = R.attr.recordVideoColor;
    public static final int recordVideoIcon = R.attr.recordVideoIcon;
    public static final int recordVoiceColor = R.attr.recordVoiceColor;
    public static final int recordVoiceDurationColor = R.attr.recordVoiceDurationColor;
    public static final int recordVoiceIcon = R.attr.recordVoiceIcon;
    public static final int recordVoicePanelColor = R.attr.recordVoicePanelColor;
    public static final int redialButtonColor = R.attr.redialButtonColor;
    public static final int refreshColor = R.attr.refreshColor;
    public static final int refreshIndicatorColor = R.attr.refreshIndicatorColor;
    public static final int searchIconColor = R.attr.searchIconColor;
    public static final int speakerButtonColor = R.attr.speakerButtonColor;
    public static final int specialNameBadge = R.attr.specialNameBadge;
    /**
     * Also an R.integer alias, the second in this class after emojiSpanCount; the integer it names
     * is reached through a resources lookup.
     */
    public static final int stickerSpanCount = R.integer.stickerSpanCount;
    public static final int stopSharingTextColor = R.attr.stopSharingTextColor;
    public static final int subConfirmImage = R.attr.subConfirmImage;
    public static final int surfaceBackground = R.attr.surfaceBackground;
    public static final int switchThumbDrawable = R.attr.switchThumbDrawable;
    public static final int talkieStoppedColor = R.attr.talkieStoppedColor;
    public static final int textColorAttr = R.attr.textColorAttr;
    public static final int theme_color_primary = R.attr.theme_color_primary;
    public static final int themeAccentColor = R.attr.themeAccentColor;
    public static final int themeStyle = R.attr.themeStyle;
    public static final int toastErrorColor = R.attr.toastErrorColor;
    public static final int toastInfoColor = R.attr.toastInfoColor;
    public static final int video_pause_icon = R.attr.video_pause_icon;
    public static final int video_play_icon = R.attr.video_play_icon;
    public static final int videoCallButtonColor = R.attr.videoCallButtonColor;
    public static final int videoStatusIcon = R.attr.videoStatusIcon;
    /**
     * Entries in this block are sorted alphabetically without regard to case, which is why N1 sits
     * between micButtonColor and offlineIcon. Inserting a new alias in the same order keeps a
     * repeated name easy to spot.
     */
    public static final int voiceBarColor = R.attr.voiceBarColor;
    public static final int y = R.attr.y;
}
