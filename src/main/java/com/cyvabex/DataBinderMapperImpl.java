/*
 * Resolves data binding lookups for this module in three ways: a layout resource id plus an
 * inflated root view becomes a ViewDataBinding, a root view tag becomes a layout id, and a binding
 * property id becomes its name. getDataBinder turns the layout id into a small positive index
 * through layoutCodes, reads the root view's tag, and passes both to one of six range helpers.
 * Each helper is a switch that checks the tag literal before it constructs a binding. getLayoutId
 * and convertBrIdToString read the two nested static tables instead. All three tables are filled
 * once in static initializers, and the methods here only read them.
 */
package com.cyvabex;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import res.LayoutIds;

import databinding.ActivityCameraBinding;
import app.databinding.GroupInfoBindingImpl;
import databinding.ActivityMyQrBinding;
import app.databinding.ActivityNavBaseNoToolbarBinding;
import databinding.ActivityOutCallBinding;
import databinding.ActivityScanQrBinding;
import databinding.ActivitySendFriendRequestBinding;
import app.databinding.InsetsLottieBinding;
import com.cyvabex.databinding.DialogFragmentBenefitDetailBinding;
import com.cyvabex.databinding.DialogFragmentEmojiPickerBinding;
import com.cyvabex.databinding.DialogFragmentFriendProfileBinding;
import com.cyvabex.databinding.DialogFragmentLongVideoLimitBinding;
import com.cyvabex.databinding.DialogFragmentTalkieGuideBinding;
import databinding.DialogFragmentTextDetailBinding;
import databinding.FooterDiscoverBinding;
import databinding.FooterFriendRequestDetailsBinding;
import app.databinding.FooterSecondPhonePurchaseBinding;
import app.databinding.RecyclerContainerBindingImpl;
import com.cyvabex.databinding.FragmentConfCallingDialogBinding;
import databinding.FragmentFriendRequestDetailsBinding;
import app.databinding.PersonCardBinding;
import com.cyvabex.databinding.FragmentNavAboutBinding;
import com.cyvabex.databinding.FragmentNavBindSocialAccountBinding;
import com.cyvabex.databinding.FragmentNavBlacklistBinding;
import databinding.FragmentNavChangePasswordBinding;
import app.databinding.ToolbarSearchBinding;
import com.cyvabex.databinding.FragmentNavEditPhoneBinding;
import com.cyvabex.databinding.FragmentNavFeedbackBinding;
import databinding.FragmentNavHostSupportBaseBinding;
import app.databinding.FragmentNavCyvabexIdLoginBinding;
import com.cyvabex.databinding.FragmentNavCyvabexIdSignUpPickIdBinding;
import app.databinding.FragmentNavCyvabexIdSignUpSetIdBinding;
import databinding.FragmentNavOutChatBinding;
import databinding.FragmentNavPasswordBinding;
import databinding.FragmentNavPhoneLoginBinding;
import com.cyvabex.databinding.FragmentNavPhoneNumberBinding;
import databinding.FragmentNavSecondPhoneCallerIdBinding;
import databinding.FragmentNavSecondPhoneCyvabexNumberBinding;
import databinding.FragmentNavSecondPhoneMainBinding;
import databinding.FragmentNavSecondPhonePurchaseNumberBinding;
import databinding.FragmentNavSecondPhoneSelectCountryBinding;
import app.databinding.FragmentNavSignUpSetBirthdayBinding;
import app.databinding.FragmentNavSignUpSetNameBinding;
import databinding.FragmentNavSingleFragmentBinding;
import com.cyvabex.databinding.FragmentNavSmsNotReceivedBinding;
import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.cyvabex.databinding.FragmentNavVerifySmsCodeBinding;
import databinding.FragmentNewFeatureGuideBinding;
import com.cyvabex.databinding.FragmentOutInfoChildBinding;
import databinding.FragmentOutInfoSupportBinding;
import databinding.FragmentRatingBottomSheetBinding;
import com.cyvabex.databinding.FragmentRelationFriendDetailsBinding;
import databinding.FragmentRelationGroupDetailsBinding;
import com.cyvabex.databinding.FragmentSecondPhoneCallBinding;
import databinding.FragmentSecondPhoneMeBinding;
import com.cyvabex.databinding.FragmentSecondPhoneSmsBinding;
import com.cyvabex.databinding.FragmentSupportAddFriendsBinding;
import databinding.FragmentSupportAppIconBinding;
import com.cyvabex.databinding.FragmentSupportAppIconGuideBinding;
import app.databinding.InterceptKeyBindingImpl;
import databinding.FragmentSupportBtConnectDeviceBinding;
import databinding.FragmentSupportBtConnectedDeviceBinding;
import databinding.FragmentSupportBtMyDevicesBinding;
import app.databinding.FragmentSupportBtPermissionBinding;
import com.cyvabex.databinding.FragmentSupportBtRequestBinding;
import databinding.FragmentSupportBtScanDeviceBinding;
import com.cyvabex.databinding.FragmentSupportBtSelectProductBinding;
import com.cyvabex.databinding.FragmentSupportChatBinding;
import com.cyvabex.databinding.FragmentSupportChatBackgroundBinding;
import com.cyvabex.databinding.FragmentSupportChatDoodleBinding;
import com.cyvabex.databinding.FragmentSupportChatHistoryBinding;
import com.cyvabex.databinding.FragmentSupportChatPublicAccountBinding;
import com.cyvabex.databinding.FragmentSupportChooseWallpaperBinding;
import com.cyvabex.databinding.FragmentSupportZalvoVoBinding;
import app.databinding.FragmentSupportConfJoinBinding;
import app.databinding.FragmentSupportConfNewBinding;
import com.cyvabex.databinding.FragmentSupportDiscountPlanABinding;
import com.cyvabex.databinding.FragmentSupportDiscountPlanASw600dpLandBinding;
import com.cyvabex.databinding.FragmentSupportDiscountPlanBBinding;
import databinding.FragmentSupportDiscountPurchaseBinding;
import com.cyvabex.databinding.FragmentSupportEditEmailBinding;
import com.cyvabex.databinding.FragmentSupportFindFriendsBinding;
import com.cyvabex.databinding.FragmentSupportGroupListBinding;
import com.cyvabex.databinding.FragmentSupportGroupManagerBinding;
import databinding.FragmentSupportGroupMemberListBinding;
import databinding.FragmentSupportGroupNewBinding;
import app.databinding.FragmentSupportInputEmailBinding;
import app.databinding.FragmentSupportMembershipBinding;
import databinding.FragmentSupportNewChatFriendsBinding;
import com.cyvabex.databinding.FragmentSupportNewChatGroupsBinding;
import com.cyvabex.databinding.FragmentSupportNewChatMembersBinding;
import com.cyvabex.databinding.FragmentSupportNewChatPublicAccountsBinding;
import com.cyvabex.databinding.FragmentSupportNewFriendsBinding;
import app.databinding.NotificationGuideBinding;
import com.cyvabex.databinding.FragmentSupportOutCallVipBinding;
import databinding.FragmentSupportSearchFriendsBinding;
import com.cyvabex.databinding.FragmentSupportTabSearchBinding;
import databinding.FragmentSupportTalkieBinding;
import com.cyvabex.databinding.FragmentSupportThemeBinding;
import databinding.FragmentSupportThemeGuideBinding;
import com.cyvabex.databinding.FragmentSupportThemePreviewBinding;
import app.databinding.FragmentSupportVerifyEmailBinding;
import databinding.FragmentVipBenefitsBinding;
import com.cyvabex.databinding.FragmentVipPurchaseBinding;
import com.cyvabex.databinding.FragmentVipPurchaseW840dpBinding;
import databinding.HeaderChooseCallerIdBinding;
import databinding.HeaderConfParticipantChoiceBinding;
import app.databinding.HeaderFriendRequestDetailsBinding;
import databinding.HeaderGroupMemberListBinding;
import databinding.HeaderPickUserBinding;
import databinding.HeaderRelationGroupDetailsMemberBinding;
import databinding.HeaderSecondPhoneCallBinding;
import databinding.HeaderSecondPhonePurchaseBinding;
import databinding.HeaderSecondPhoneSelectCountryBinding;
import databinding.HeaderSecondPhoneSmsBinding;
import app.databinding.HeaderSmsMoreOperationBinding;
import app.databinding.HeaderSocialAccountsSettingBinding;
import databinding.HeaderVerifyBottomSheetDialogBinding;
import databinding.ImLocationPickerLoadFailViewBinding;
import databinding.ImLocationPickerLoadOkViewBinding;
import app.databinding.ImLocationPickerLoadingViewBinding;
import databinding.ImLocationPickerSupportFragmentBinding;
import com.cyvabex.databinding.ImLocationPreviewSupportFragmentBinding;
import databinding.ImageviewerMediaViewerImageBinding;
import databinding.ImageviewerMediaViewerLongImageBinding;
import databinding.ImageviewerMediaViewerVideoBinding;
import databinding.ImageviewerMediaViewerVideoChatBinding;
import app.databinding.ChatBackgroundBinding;
import app.databinding.ChatReplyOutContentBinding;
import databinding.ItemBenefitDetailBinding;
import app.databinding.CardTextBinding;
import app.databinding.EmojiTextBindingImpl;
import databinding.ItemOutCallVipInfoBinding;
import databinding.ItemOutCallVipInfoW600Binding;
import databinding.ItemSecondPhoneNumberRadioBinding;
import databinding.ItemSecondPhoneNumberTextBinding;
import databinding.ItemTalkieGuideBinding;
import databinding.LayoutAvatarViewBinding;
import databinding.LayoutChatPublicAccountEmptyBinding;
import databinding.LayoutChatReactViewBinding;
import databinding.LayoutConfDetailItemDateBinding;
import databinding.LayoutConfDetailItemRecordBinding;
import app.databinding.LayoutDoodleShapeMenuPopupBinding;
import databinding.LayoutEmptyAddContactsBinding;
import databinding.LayoutEmptyFindContactsBinding;
import databinding.LayoutEmptyNewFriendsBinding;
import databinding.LayoutEmptySecondPhoneSmsBinding;
import databinding.LayoutGroupListEmptySearchViewBinding;
import databinding.LayoutGroupListEmptyViewBinding;
import app.databinding.LayoutPopupFlexViewBinding;
import app.databinding.LayoutSearchResultEmptyBinding;
import databinding.LayoutSearchResultNetworkErrorBinding;
import databinding.LayoutSecondPhoneRecentsEmptyBinding;
import databinding.LayoutSingleFragmentBinding;
import app.databinding.LayoutThemeGuideViewBinding;
import app.databinding.LayoutThemeGuideViewW840dpBinding;
import databinding.LayoutToolbarBinding;
import databinding.LayoutVipBenefitTabItemBinding;
import databinding.LiveLocationFocusSheetBinding;
import com.cyvabex.databinding.LiveLocationSupportFragmentBinding;
import databinding.MomentDetailErrorBinding;
import databinding.MomentDetailNoPermissionBinding;
import databinding.MomentDetailSupportFragmentBinding;
import com.cyvabex.databinding.MomentLikedSupportFragmentBinding;
import databinding.MomentListEmptyBinding;
import databinding.MomentListNotificationBinding;
import databinding.MomentListSupportFragmentBinding;
import com.cyvabex.databinding.MomentLogSupportFragmentBinding;
import app.databinding.MomentMorePopupMenuBinding;
import com.cyvabex.databinding.MomentPublishSupportFragmentBinding;
import databinding.RowItemMessageCallInBinding;
import databinding.RowItemMessageCallOutBinding;
import databinding.RowItemMessageChatHistoryInBinding;
import databinding.RowItemMessageChatHistoryOutBinding;
import app.databinding.RowItemMessageConfScheduledInBinding;
import app.databinding.RowItemMessageConfScheduledOutBinding;
import databinding.RowItemMessageDiscountBinding;
import databinding.RowItemMessageDoodleInBinding;
import databinding.RowItemMessageDoodleOutBinding;
import app.databinding.RowItemMessageFamilyApplyInBinding;
import databinding.RowItemMessageFamilyApplyOutBinding;
import databinding.RowItemMessageGifInBinding;
import databinding.RowItemMessageGifOutBinding;
import databinding.RowItemMessageGroupInviteInBinding;
import databinding.RowItemMessageGroupInviteOutBinding;
import databinding.RowItemMessageGuideBinding;
import databinding.RowItemMessageInfoBinding;
import app.databinding.RowItemMessageKidsFriendControlBinding;
import app.databinding.RowItemMessageKidsParentControlBinding;
import databinding.RowItemMessageLinkInBinding;
import databinding.RowItemMessageLinkInPublicAccountBinding;
import databinding.RowItemMessageLinkOutBinding;
import app.databinding.RowItemMessageLinkPhotoBinding;
import databinding.RowItemMessageLiveLocationInBinding;
import databinding.RowItemMessageLiveLocationOutBinding;
import databinding.RowItemMessageLocationInBinding;
import databinding.RowItemMessageLocationOutBinding;
import databinding.RowItemMessageMovieInBinding;
import databinding.RowItemMessageMovieOutBinding;
import databinding.RowItemMessageNameCardInBinding;
import app.databinding.RowItemMessageNameCardOutBinding;
import app.databinding.RowItemMessagePhotoInBinding;
import databinding.RowItemMessagePhotoOutBinding;
import databinding.RowItemMessageSensitivityBinding;
import databinding.RowItemMessageStickerInBinding;
import app.databinding.RowItemMessageStickerOutBinding;
import databinding.RowItemMessageStrangerBinding;
import databinding.RowItemMessageTextInBinding;
import databinding.RowItemMessageTextOutBinding;
import databinding.RowItemMessageVoiceInBinding;
import databinding.RowItemMessageVoiceOutBinding;
import databinding.RowItemNewChatFriendsSectionEmptyBinding;
import databinding.RowItemNewChatGroupsSectionEmptyBinding;
import app.databinding.RowItemPopupListViewBinding;
import app.databinding.RowItemTalkieConversationHeaderBinding;
import databinding.RowItemTalkieRelationHeaderBinding;
import databinding.TalkieFloatWindowBinding;
import databinding.ViewAddFriendWaitingBinding;
import app.databinding.ViewAddKidConfirmBinding;
import databinding.ViewChatOverlayBinding;
import databinding.ViewDoodleTextEditorBinding;
import databinding.ViewTalkiePlayingNotificationBinding;
import app.binding3.CardLayoutBinding;
import app.databinding.AbstractProfileBinding;
import app.databinding.AvatarNameBinding;
import app.databinding.AvatarNameBinding3;
import app.databinding.AvatarRowBinding2Impl;
import app.databinding.BaseImageBinding;
import app.databinding.BtScanDeviceBinding;
import app.databinding.CameraFragmentBinding;
import app.databinding.CardContainerBindingImpl;
import app.databinding.CardTitleBindingImpl;
import app.databinding.ChatBindingImpl;
import app.databinding.ChatDetailBaseBinding;
import app.databinding.ChatFragmentBinding;
import app.databinding.ChatInBinding;
import app.databinding.ChatItemBinding;
import app.databinding.ChatItemBinding3;
import app.databinding.ChatMessageBinding2;
import app.databinding.ChatMessageOutBinding;
import app.databinding.ChatOutBinding;
import app.databinding.ChatReplyBinding;
import app.databinding.ChatReplyBinding3;
import app.databinding.ChatReplyBinding4;
import app.databinding.ChatReplyInBinding;
import app.databinding.ChatReplyInBinding2;
import app.databinding.ChatReplyOutBinding;
import app.databinding.ChatReplyOutBinding2;
import app.databinding.ChatReplyOutCardBinding;
import app.databinding.ChatReplyOutDetailBinding;
import app.databinding.ChatReplyPanelBinding;
import app.databinding.ChatReplyPanelCompactBinding;
import app.databinding.ChatSelfMessageBinding;
import app.databinding.ChatVideoBinding;
import app.databinding.ChatVoiceBinding;
import app.databinding.ChatVoiceBinding2;
import app.databinding.DoodleShapeMenuBinding;
import app.databinding.EditFormBinding;
import app.databinding.EditNameBinding;
import app.databinding.FindContactsSupportBinding;
import app.databinding.FlipCounterBindingImpl;
import app.databinding.GifItemBinding;
import app.databinding.GifItemBinding2;
import app.databinding.IconTextBinding2;
import app.databinding.ImageMaskBindingImpl;
import app.databinding.ImageMessageBinding;
import app.databinding.IncludedTextBindingImpl;
import app.databinding.InsetsFrameBinding;
import app.databinding.ItemCardBinding;
import app.databinding.ItemRowBinding;
import app.databinding.KidsFriendBinding;
import app.databinding.LinearBinding;
import app.databinding.LinearBindingImpl;
import app.databinding.LinkedTextBinding;
import app.databinding.LottieBinding3;
import app.databinding.LottieEmptyBindingImpl;
import app.databinding.LottieTextBinding;
import app.databinding.MomentDetailBindingImpl;
import app.databinding.NavBinding;
import app.databinding.NoScrollListBindingImpl;
import app.databinding.PhotoViewBindingImpl;
import app.databinding.SimpleItemBinding;
import app.databinding.SingleTextBinding2;
import app.databinding.SingleTextBinding6;
import app.databinding.StatsCardBindingImpl;
import app.databinding.TextBinding4;
import app.databinding.TextPairBinding3;
import app.databinding.TextPairBinding4;
import app.databinding.TextViewBinding2;
import app.databinding.ToolbarOnlyBinding;
import app.databinding.TwoImageBinding2;
import app.databinding.TwoTextBinding;
import app.databinding.WrapListBinding;
import com.cyvabex.databinding.JpresNavCallEmptyViewBinding;
import com.cyvabex.databinding.LayoutThemeGuideContentBinding;
import com.cyvabex.databinding.OutCallFooterBinding;
import com.cyvabex.databinding.SecondPhoneSmsHeaderBinding;
import databinding.AvatarViewBinding;
import databinding.BaseBinding;
import databinding.EmptyNewChatFriendsBinding;
import databinding.FragmentChatBinding;
import databinding.FragmentChatSupportBinding;
import databinding.JtGroupMemberListHeaderItemBinding;
import databinding.JtimLayoutLocationInfoWindowBinding;
import databinding.JtimLayoutLocationLoadingPanelBinding;
import databinding.JtimLayoutLocationRetryPanelBinding;

/**
 * Maps layout resource ids and root view tags to the ViewDataBinding classes of this module. Each
 * layout passes through three tables that must agree. layoutCodes gives it a dense index from 1 to
 * 310. The bindLayouts helpers turn that index plus the root tag into a binding instance.
 * InnerLayoutIdLookup turns the tag back into the layout id. Adding, removing or renaming a layout
 * means changing all three in step.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Layout resource id to dense index 1..310; the capacity equals the entry count.
     * SparseIntArray.get returns 0 for an absent key, so 0 is reserved to mean the layout does not
     * belong here. No layout may be given 0 or a negative index.
     */
    public static final SparseIntArray layoutCodes = new SparseIntArray(311);

    static {
        // Indices start at 1 because SparseIntArray.get yields 0 for a key it lacks, and
        // getDataBinder treats any value not above 0 as a layout it does not serve. The index
        // chooses the helper: 1 gives (1 - 1) / 50 = 0, so bindLayouts1To50, case 1, which expects
        // the tag layout/activity_camera_0. The key is whatever int LayoutIds.activity_camera
        // holds. SparseIntArray keeps its keys sorted and finds them by binary search, so the
        // order of these puts changes nothing about lookups.
        layoutCodes.put(LayoutIds.activity_camera, 1);
        // Each put must name a layout whose case in the helpers builds that layout's binding.
        // Index 2 selects case 2 of bindLayouts1To50, which builds GroupInfoBindingImpl once the
        // tag equals layout/activity_family_join_preview_0. If two LayoutIds constants held the
        // same int, the later put would replace the earlier index. Both layouts would then be
        // routed to the later case, and its tag check would throw IllegalArgumentException for the
        // first layout's tag.
        layoutCodes.put(LayoutIds.activity_family_join_preview, 2);
        layoutCodes.put(LayoutIds.activity_my_qr, 3);
        layoutCodes.put(LayoutIds.activity_nav_base_no_toolbar, 4);
        layoutCodes.put(LayoutIds.activity_out_call, 5);
        layoutCodes.put(LayoutIds.activity_scan_qr, 6);
        layoutCodes.put(LayoutIds.activity_send_friend_request, 7);
        // In case 8 the class name does not follow the layout name: the helper builds
        // InsetsLottieBinding. What must agree across the three tables is the tag literal
        // layout/activity_splash_0 and the resource id, not the class name. A rename of the class
        // changes only the constructor call in the case.
        layoutCodes.put(LayoutIds.activity_splash, 8);
        layoutCodes.put(LayoutIds.dialog_fragment_benefit_detail, 9);
        layoutCodes.put(LayoutIds.dialog_fragment_emoji_picker, 10);
        layoutCodes.put(LayoutIds.dialog_fragment_friend_profile, 11);
        layoutCodes.put(LayoutIds.dialog_fragment_long_video_limit, 12);
        layoutCodes.put(LayoutIds.dialog_fragment_talkie_guide, 13);
        layoutCodes.put(LayoutIds.dialog_fragment_text_detail, 14);
        layoutCodes.put(LayoutIds.footer_discover, 15);
        layoutCodes.put(LayoutIds.footer_friend_request_details, 16);
        layoutCodes.put(LayoutIds.footer_second_phone_purchase, 17);
        // Index 18 lands in block 0, since 17 / 50 = 0. Its case builds
        // RecyclerContainerBindingImpl. Adding a layout in the middle of this sequence would mean
        // renumbering every later index and moving the cases that cross a block boundary, so new
        // entries are appended after the current highest index.
        layoutCodes.put(LayoutIds.fragment_bottom_sheet_dialog_single_choice, 18);
        layoutCodes.put(LayoutIds.fragment_conf_calling_dialog, 19);
        layoutCodes.put(LayoutIds.fragment_friend_request_details, 20);
        layoutCodes.put(LayoutIds.fragment_invite_info, 21);
        layoutCodes.put(LayoutIds.fragment_nav_about, 22);
        layoutCodes.put(LayoutIds.fragment_nav_bind_social_account, 23);
        layoutCodes.put(LayoutIds.fragment_nav_blacklist, 24);
        layoutCodes.put(LayoutIds.fragment_nav_change_password, 25);
        layoutCodes.put(LayoutIds.fragment_nav_country_list, 26);
        layoutCodes.put(LayoutIds.fragment_nav_edit_phone, 27);
        layoutCodes.put(LayoutIds.fragment_nav_feedback, 28);
        layoutCodes.put(LayoutIds.fragment_nav_host_support_base, 29);
        layoutCodes.put(LayoutIds.fragment_nav_cyvabex_id_login, 30);
        // Index 31 and index 310 both build FragmentNavCyvabexIdSignUpPickIdBinding, through two
        // different tags: fragment_nav_cyvabex_id_sign_up_pick_id_0 here and
        // pick_id_fragment_layout_0 at 310. A change to that binding class's constructor therefore
        // reaches two layouts, and each still needs its own index here.
        layoutCodes.put(LayoutIds.fragment_nav_cyvabex_id_sign_up_pick_id, 31);
        layoutCodes.put(LayoutIds.fragment_nav_cyvabex_id_sign_up_set_id, 32);
        layoutCodes.put(LayoutIds.fragment_nav_out_chat, 33);
        layoutCodes.put(LayoutIds.fragment_nav_password, 34);
        layoutCodes.put(LayoutIds.fragment_nav_phone_login, 35);
        layoutCodes.put(LayoutIds.fragment_nav_phone_number, 36);
        layoutCodes.put(LayoutIds.fragment_nav_second_phone_caller_id, 37);
        layoutCodes.put(LayoutIds.fragment_nav_second_phone_cyvabex_number, 38);
        layoutCodes.put(LayoutIds.fragment_nav_second_phone_main, 39);
        layoutCodes.put(LayoutIds.fragment_nav_second_phone_purchase_number, 40);
        layoutCodes.put(LayoutIds.fragment_nav_second_phone_select_country, 41);
        layoutCodes.put(LayoutIds.fragment_nav_sign_up_set_birthday, 42);
        layoutCodes.put(LayoutIds.fragment_nav_sign_up_set_name, 43);
        layoutCodes.put(LayoutIds.fragment_nav_single_fragment, 44);
        layoutCodes.put(LayoutIds.fragment_nav_sms_not_received, 45);
        layoutCodes.put(LayoutIds.fragment_nav_user_center, 46);
        layoutCodes.put(LayoutIds.fragment_nav_verify_sms_code, 47);
        layoutCodes.put(LayoutIds.fragment_new_feature_guide, 48);
        layoutCodes.put(LayoutIds.fragment_out_info_child, 49);
        // Index 50 is the last handled by bindLayouts1To50, because (50 - 1) / 50 = 0. Moving an
        // entry across a block boundary means moving its case into the other helper as well.
        // Otherwise getDataBinder calls a helper whose switch has no such case, and the helper's
        // default returns null instead of a binding.
        layoutCodes.put(LayoutIds.fragment_out_info_support, 50);
        // Index 51 opens block 1: (51 - 1) / 50 = 1, so bindLayouts51To100 receives it. Without
        // the minus one, 50 would give 1 and 100 would give 2, and each helper's last case would
        // sit in the wrong helper.
        layoutCodes.put(LayoutIds.fragment_rating_bottom_sheet, 51);
        layoutCodes.put(LayoutIds.fragment_relation_friend_details, 52);
        layoutCodes.put(LayoutIds.fragment_relation_group_details, 53);
        layoutCodes.put(LayoutIds.fragment_second_phone_call, 54);
        layoutCodes.put(LayoutIds.fragment_second_phone_me, 55);
        layoutCodes.put(LayoutIds.fragment_second_phone_sms, 56);
        layoutCodes.put(LayoutIds.fragment_support_add_friends, 57);
        layoutCodes.put(LayoutIds.fragment_support_app_icon, 58);
        layoutCodes.put(LayoutIds.fragment_support_app_icon_guide, 59);
        // Index 60 builds InterceptKeyBindingImpl in bindLayouts51To100 for the tag
        // layout/fragment_support_bottom_dialog_0. This is another entry where only the tag, not
        // the class name, ties the case to the layout.
        layoutCodes.put(LayoutIds.fragment_support_bottom_dialog, 60);
        layoutCodes.put(LayoutIds.fragment_support_bt_connect_device, 61);
        layoutCodes.put(LayoutIds.fragment_support_bt_connected_device, 62);
        layoutCodes.put(LayoutIds.fragment_support_bt_my_devices, 63);
        layoutCodes.put(LayoutIds.fragment_support_bt_permission, 64);
        layoutCodes.put(LayoutIds.fragment_support_bt_request, 65);
        layoutCodes.put(LayoutIds.fragment_support_bt_scan_device, 66);
        layoutCodes.put(LayoutIds.fragment_support_bt_select_product, 67);
        layoutCodes.put(LayoutIds.fragment_support_chat, 68);
        // Index 69 shares FragmentSupportChatBackgroundBinding with index 306,
        // chat_background_layout. The two layouts have separate resource ids and separate tags, so
        // both entries are needed even though the constructed class is the same.
        layoutCodes.put(LayoutIds.fragment_support_chat_background, 69);
        layoutCodes.put(LayoutIds.fragment_support_chat_doodle, 70);
        layoutCodes.put(LayoutIds.fragment_support_chat_history, 71);
        layoutCodes.put(LayoutIds.fragment_support_chat_public_account, 72);
        layoutCodes.put(LayoutIds.fragment_support_choose_wallpaper, 73);
        layoutCodes.put(LayoutIds.fragment_support_conf_detail, 74);
        layoutCodes.put(LayoutIds.fragment_support_conf_join, 75);
        layoutCodes.put(LayoutIds.fragment_support_conf_new, 76);
        // Index 77 serves two tags, layout/fragment_support_discount_plan_a_0 and
        // layout-sw600dp-land/fragment_support_discount_plan_a_0. Both resolve to this one
        // resource id in InnerLayoutIdLookup, so one index is enough here. Case 77 picks the
        // binding class by the tag the root view carries.
        layoutCodes.put(LayoutIds.fragment_support_discount_plan_a, 77);
        layoutCodes.put(LayoutIds.fragment_support_discount_plan_b, 78);
        layoutCodes.put(LayoutIds.fragment_support_discount_purchase, 79);
        layoutCodes.put(LayoutIds.fragment_support_edit_email, 80);
        layoutCodes.put(LayoutIds.fragment_support_find_friends, 81);
        // Index 82 and index 308, refresh_list, both build FragmentSupportGroupListBinding.
        // Editing that class's constructor affects both layouts, but each keeps its own tag
        // literal and its own entry in every table.
        layoutCodes.put(LayoutIds.fragment_support_group_list, 82);
        layoutCodes.put(LayoutIds.fragment_support_group_manager, 83);
        // Index 84 and index 307, jt_fragment_group_member_list, both build
        // FragmentSupportGroupMemberListBinding. Index 84 goes to bindLayouts51To100, because 83 /
        // 50 = 1, and index 307 goes to bindLayouts218To310, because 307 > 217.
        layoutCodes.put(LayoutIds.fragment_support_group_member_list, 84);
        layoutCodes.put(LayoutIds.fragment_support_group_new, 85);
        layoutCodes.put(LayoutIds.fragment_support_input_email, 86);
        layoutCodes.put(LayoutIds.fragment_support_membership, 87);
        layoutCodes.put(LayoutIds.fragment_support_new_chat_friends, 88);
        layoutCodes.put(LayoutIds.fragment_support_new_chat_groups, 89);
        layoutCodes.put(LayoutIds.fragment_support_new_chat_members, 90);
        layoutCodes.put(LayoutIds.fragment_support_new_chat_public_accounts, 91);
        layoutCodes.put(LayoutIds.fragment_support_new_friends, 92);
        layoutCodes.put(LayoutIds.fragment_support_notification_guide, 93);
        layoutCodes.put(LayoutIds.fragment_support_out_call_vip, 94);
        layoutCodes.put(LayoutIds.fragment_support_search_friends, 95);
        layoutCodes.put(LayoutIds.fragment_support_tab_search, 96);
        layoutCodes.put(LayoutIds.fragment_support_talkie, 97);
        layoutCodes.put(LayoutIds.fragment_support_theme, 98);
        layoutCodes.put(LayoutIds.fragment_support_theme_guide, 99);
        // Index 100 closes bindLayouts51To100: 99 / 50 = 1. The next index, 101, gives 100 / 50 =
        // 2 and opens bindLayouts101To150.
        layoutCodes.put(LayoutIds.fragment_support_theme_preview, 100);
        // Index 101 is the first case of bindLayouts101To150. It builds
        // FragmentSupportVerifyEmailBinding for the tag layout/fragment_support_verify_email_0.
        layoutCodes.put(LayoutIds.fragment_support_verify_email, 101);
        layoutCodes.put(LayoutIds.fragment_vip_benefits, 102);
        // Index 103 is the second layout with a variant tag,
        // layout-w840dp/fragment_vip_purchase_0, beside the plain layout/fragment_vip_purchase_0.
        // Both tags map to this one resource id, and case 103 chooses
        // FragmentVipPurchaseW840dpBinding or FragmentVipPurchaseBinding from the tag.
        layoutCodes.put(LayoutIds.fragment_vip_purchase, 103);
        layoutCodes.put(LayoutIds.header_choose_caller_id, 104);
        layoutCodes.put(LayoutIds.header_conf_participant_choice, 105);
        layoutCodes.put(LayoutIds.header_friend_request_details, 106);
        layoutCodes.put(LayoutIds.header_group_member_list, 107);
        layoutCodes.put(LayoutIds.header_pick_user, 108);
        layoutCodes.put(LayoutIds.header_relation_group_details_member, 109);
        layoutCodes.put(LayoutIds.header_second_phone_call, 110);
        layoutCodes.put(LayoutIds.header_second_phone_purchase, 111);
        layoutCodes.put(LayoutIds.header_second_phone_select_country, 112);
        layoutCodes.put(LayoutIds.header_second_phone_sms, 113);
        layoutCodes.put(LayoutIds.header_sms_more_operation, 114);
        layoutCodes.put(LayoutIds.header_social_accounts_setting, 115);
        layoutCodes.put(LayoutIds.header_verify_bottom_sheet_dialog, 116);
        layoutCodes.put(LayoutIds.im_location_picker_load_fail_view, 117);
        layoutCodes.put(LayoutIds.im_location_picker_load_ok_view, 118);
        layoutCodes.put(LayoutIds.im_location_picker_loading_view, 119);
        layoutCodes.put(LayoutIds.im_location_picker_support_fragment, 120);
        layoutCodes.put(LayoutIds.im_location_preview_support_fragment, 121);
        layoutCodes.put(LayoutIds.imageviewer_media_viewer_image, 122);
        layoutCodes.put(LayoutIds.imageviewer_media_viewer_long_image, 123);
        layoutCodes.put(LayoutIds.imageviewer_media_viewer_video, 124);
        layoutCodes.put(LayoutIds.imageviewer_media_viewer_video_chat, 125);
        // Index 126 is one of four indices, with 127, 154 and 217, that the View[] overload of
        // getDataBinder also handles. In the single-view path, their cases wrap the one root view
        // in a one-element array. Both overloads therefore end in the array constructor of the
        // same binding class.
        layoutCodes.put(LayoutIds.include_item_chat_reply_in, 126);
        // Index 127 pairs with 126 as the second of the two include_item_chat_reply layouts. Its
        // binding, ChatReplyOutContentBinding, is built from an array in both getDataBinder
        // overloads.
        layoutCodes.put(LayoutIds.include_item_chat_reply_out, 127);
        layoutCodes.put(LayoutIds.item_benefit_detail, 128);
        layoutCodes.put(LayoutIds.item_chat_react, 129);
        // Index 130 has the variant tag layout-w600dp/item_out_call_vip_info_0 beside the plain
        // tag. Case 130 builds ItemOutCallVipInfoW600Binding for the variant and
        // ItemOutCallVipInfoBinding for the plain layout, both from this single index.
        layoutCodes.put(LayoutIds.item_out_call_vip_info, 130);
        layoutCodes.put(LayoutIds.item_second_phone_number_radio, 131);
        layoutCodes.put(LayoutIds.item_second_phone_number_text, 132);
        layoutCodes.put(LayoutIds.item_talkie_guide, 133);
        layoutCodes.put(LayoutIds.layout_avatar_view, 134);
        layoutCodes.put(LayoutIds.layout_chat_public_account_empty, 135);
        layoutCodes.put(LayoutIds.layout_chat_react_view, 136);
        layoutCodes.put(LayoutIds.layout_conf_detail_item_date, 137);
        layoutCodes.put(LayoutIds.layout_conf_detail_item_record, 138);
        layoutCodes.put(LayoutIds.layout_doodle_shape_menu_popup, 139);
        layoutCodes.put(LayoutIds.layout_empty_add_contacts, 140);
        layoutCodes.put(LayoutIds.layout_empty_find_contacts, 141);
        layoutCodes.put(LayoutIds.layout_empty_new_friends, 142);
        layoutCodes.put(LayoutIds.layout_empty_second_phone_sms, 143);
        layoutCodes.put(LayoutIds.layout_group_list_empty_search_view, 144);
        layoutCodes.put(LayoutIds.layout_group_list_empty_view, 145);
        layoutCodes.put(LayoutIds.layout_popup_flex_view, 146);
        layoutCodes.put(LayoutIds.layout_search_result_empty, 147);
        layoutCodes.put(LayoutIds.layout_search_result_network_error, 148);
        layoutCodes.put(LayoutIds.layout_second_phone_recents_empty, 149);
        // Index 150 closes bindLayouts101To150, because 149 / 50 = 2. Index 151 gives 150 / 50 =
        // 3.
        layoutCodes.put(LayoutIds.layout_single_fragment, 150);
        // Index 151, layout_theme_guide_view, is the fourth and last layout with a variant tag,
        // layout-w840dp/layout_theme_guide_view_0. It opens bindLayouts151To200.
        layoutCodes.put(LayoutIds.layout_theme_guide_view, 151);
        layoutCodes.put(LayoutIds.layout_toolbar, 152);
        layoutCodes.put(LayoutIds.layout_vip_benefit_tab_item, 153);
        // Index 154 is the third multi-root index. In bindLayouts151To200 it gets a one-element
        // array, and in the View[] overload it gets the caller's array.
        layoutCodes.put(LayoutIds.live_location_focus_sheet, 154);
        layoutCodes.put(LayoutIds.live_location_support_fragment, 155);
        layoutCodes.put(LayoutIds.moment_detail_error, 156);
        layoutCodes.put(LayoutIds.moment_detail_no_permission, 157);
        layoutCodes.put(LayoutIds.moment_detail_support_fragment, 158);
        layoutCodes.put(LayoutIds.moment_liked_support_fragment, 159);
        layoutCodes.put(LayoutIds.moment_list_empty, 160);
        layoutCodes.put(LayoutIds.moment_list_notification, 161);
        layoutCodes.put(LayoutIds.moment_list_support_fragment, 162);
        layoutCodes.put(LayoutIds.moment_log_support_fragment, 163);
        layoutCodes.put(LayoutIds.moment_more_popup_menu, 164);
        layoutCodes.put(LayoutIds.moment_publish_support_fragment, 165);
        layoutCodes.put(LayoutIds.row_item_message_call_in, 166);
        layoutCodes.put(LayoutIds.row_item_message_call_out, 167);
        layoutCodes.put(LayoutIds.row_item_message_chat_history_in, 168);
        layoutCodes.put(LayoutIds.row_item_message_chat_history_out, 169);
        layoutCodes.put(LayoutIds.row_item_message_conf_scheduled_in, 170);
        layoutCodes.put(LayoutIds.row_item_message_conf_scheduled_out, 171);
        layoutCodes.put(LayoutIds.row_item_message_discount, 172);
        layoutCodes.put(LayoutIds.row_item_message_doodle_in, 173);
        layoutCodes.put(LayoutIds.row_item_message_doodle_out, 174);
        layoutCodes.put(LayoutIds.row_item_message_family_apply_in, 175);
        layoutCodes.put(LayoutIds.row_item_message_family_apply_out, 176);
        layoutCodes.put(LayoutIds.row_item_message_gif_in, 177);
        layoutCodes.put(LayoutIds.row_item_message_gif_out, 178);
        layoutCodes.put(LayoutIds.row_item_message_group_invite_in, 179);
        layoutCodes.put(LayoutIds.row_item_message_group_invite_out, 180);
        layoutCodes.put(LayoutIds.row_item_message_guide, 181);
        layoutCodes.put(LayoutIds.row_item_message_info, 182);
        layoutCodes.put(LayoutIds.row_item_message_kids_friend_control, 183);
        layoutCodes.put(LayoutIds.row_item_message_kids_parent_control, 184);
        layoutCodes.put(LayoutIds.row_item_message_link_in, 185);
        layoutCodes.put(LayoutIds.row_item_message_link_in_public_account, 186);
        layoutCodes.put(LayoutIds.row_item_message_link_out, 187);
        layoutCodes.put(LayoutIds.row_item_message_link_photo, 188);
        layoutCodes.put(LayoutIds.row_item_message_live_location_in, 189);
        layoutCodes.put(LayoutIds.row_item_message_live_location_out, 190);
        layoutCodes.put(LayoutIds.row_item_message_location_in, 191);
        layoutCodes.put(LayoutIds.row_item_message_location_out, 192);
        layoutCodes.put(LayoutIds.row_item_message_movie_in, 193);
        layoutCodes.put(LayoutIds.row_item_message_movie_out, 194);
        layoutCodes.put(LayoutIds.row_item_message_name_card_in, 195);
        layoutCodes.put(LayoutIds.row_item_message_name_card_out, 196);
        layoutCodes.put(LayoutIds.row_item_message_photo_in, 197);
        layoutCodes.put(LayoutIds.row_item_message_photo_out, 198);
        layoutCodes.put(LayoutIds.row_item_message_sensitivity, 199);
        // Index 200 closes bindLayouts151To200, because 199 / 50 = 3. From 201 on, block 4
        // applies.
        layoutCodes.put(LayoutIds.row_item_message_sticker_in, 200);
        // Index 201 gives 200 / 50 = 4, so getDataBinder sends it to bindLayouts201To217. Only
        // indices up to 217 reach that helper, because the test for more than 217 runs before the
        // block 4 test.
        layoutCodes.put(LayoutIds.row_item_message_sticker_out, 201);
        layoutCodes.put(LayoutIds.row_item_message_stranger, 202);
        layoutCodes.put(LayoutIds.row_item_message_text_in, 203);
        layoutCodes.put(LayoutIds.row_item_message_text_out, 204);
        layoutCodes.put(LayoutIds.row_item_message_voice_in, 205);
        layoutCodes.put(LayoutIds.row_item_message_voice_out, 206);
        layoutCodes.put(LayoutIds.row_item_new_chat_friends_section_empty, 207);
        layoutCodes.put(LayoutIds.row_item_new_chat_groups_section_empty, 208);
        layoutCodes.put(LayoutIds.row_item_popup_list_view, 209);
        layoutCodes.put(LayoutIds.row_item_talkie_conversation_header, 210);
        layoutCodes.put(LayoutIds.row_item_talkie_relation_header, 211);
        layoutCodes.put(LayoutIds.talkie_float_window, 212);
        layoutCodes.put(LayoutIds.view_add_friend_waiting, 213);
        layoutCodes.put(LayoutIds.view_add_kid_confirm, 214);
        layoutCodes.put(LayoutIds.view_chat_overlay, 215);
        layoutCodes.put(LayoutIds.view_doodle_text_editor, 216);
        // Index 217 is the highest key taken from LayoutIds, the last case of bindLayouts201To217,
        // and the fourth multi-root index. Every index after it, starting at 218, is routed by the
        // greater-than-217 test instead of by block.
        layoutCodes.put(LayoutIds.view_talkie_playing_notification, 217);
        // Layouts that the app's own callers inflate or bind, beyond the generated table.
        layoutCodes.put(R.layout.activity_jt_scan_qr, 218);
        // Keys from this point come from R.layout rather than LayoutIds, and their cases live in
        // bindLayouts218To310. Index 219, activity_main, is the first of five indices whose cases
        // all build InsetsFrameBinding. The others are 251, 260, 261 and 290.
        layoutCodes.put(R.layout.activity_main, 219);
        layoutCodes.put(R.layout.animation, 220);
        layoutCodes.put(R.layout.avatar_item, 221);
        layoutCodes.put(R.layout.avatar_name3, 222);
        layoutCodes.put(R.layout.avatar_row2, 223);
        layoutCodes.put(R.layout.base_content, 224);
        layoutCodes.put(R.layout.base_image, 225);
        layoutCodes.put(R.layout.base_text_view, 226);
        layoutCodes.put(R.layout.bt_scan_device, 227);
        layoutCodes.put(R.layout.card_container, 228);
        layoutCodes.put(R.layout.card_info, 229);
        layoutCodes.put(R.layout.card_item, 230);
        layoutCodes.put(R.layout.card_item2, 231);
        layoutCodes.put(R.layout.card_item3, 232);
        layoutCodes.put(R.layout.card_layout, 233);
        layoutCodes.put(R.layout.card_profile2, 234);
        layoutCodes.put(R.layout.chat_base, 235);
        layoutCodes.put(R.layout.chat_detail_base, 236);
        layoutCodes.put(R.layout.chat_input, 237);
        layoutCodes.put(R.layout.chat_item_base, 238);
        layoutCodes.put(R.layout.chat_reply_panel_base, 239);
        layoutCodes.put(R.layout.chat_reply_panel_compact_base, 240);
        layoutCodes.put(R.layout.contact_avatar, 241);
        layoutCodes.put(R.layout.doodle, 242);
        layoutCodes.put(R.layout.doodle_layout, 243);
        layoutCodes.put(R.layout.doodle_shape_menu, 244);
        layoutCodes.put(R.layout.empty_new_chat_friends, 245);
        layoutCodes.put(R.layout.find_contacts, 246);
        layoutCodes.put(R.layout.flip_counter, 247);
        layoutCodes.put(R.layout.form, 248);
        layoutCodes.put(R.layout.fragment_chat, 249);
        layoutCodes.put(R.layout.fragment_chat_support, 250);
        // Index 251, fragment_relation_details, builds InsetsFrameBinding like 219. 251 / 50 would
        // give block 5, which no block test handles, so only the greater-than-217 test routes it.
        layoutCodes.put(R.layout.fragment_relation_details, 251);
        layoutCodes.put(R.layout.gif_item, 252);
        layoutCodes.put(R.layout.gif_item2, 253);
        layoutCodes.put(R.layout.im_video, 254);
        layoutCodes.put(R.layout.im_voice_item, 255);
        layoutCodes.put(R.layout.image_mask, 256);
        layoutCodes.put(R.layout.image_mask2, 257);
        layoutCodes.put(R.layout.image_row, 258);
        layoutCodes.put(R.layout.image_text2, 259);
        // Index 260, inset_frame, and index 261, insets_frame, are separate resources with
        // separate indices. Their tags differ by one letter, and equals compares them exactly, so
        // each needs its own entry and its own case, though both build InsetsFrameBinding.
        layoutCodes.put(R.layout.inset_frame, 260);
        // Index 261 completes the inset_frame and insets_frame pair. Both of its tables, here and
        // InnerLayoutIdLookup, refer to R.layout.insets_frame, and neither refers to the other
        // layout's id.
        layoutCodes.put(R.layout.insets_frame, 261);
        layoutCodes.put(R.layout.item2, 262);
        layoutCodes.put(R.layout.item_card, 263);
        layoutCodes.put(R.layout.item_info, 264);
        layoutCodes.put(R.layout.jpres_nav_call_empty_view, 265);
        layoutCodes.put(R.layout.jt_group_member_list_header_item, 266);
        layoutCodes.put(R.layout.jtim_layout_location_info_window, 267);
        layoutCodes.put(R.layout.jtim_layout_location_loading_panel, 268);
        layoutCodes.put(R.layout.jtim_layout_location_retry_panel, 269);
        layoutCodes.put(R.layout.kids_friend, 270);
        layoutCodes.put(R.layout.layout_theme_guide_content, 271);
        layoutCodes.put(R.layout.linked_text, 272);
        layoutCodes.put(R.layout.linked_text2, 273);
        layoutCodes.put(R.layout.lottie_binding2, 274);
        layoutCodes.put(R.layout.lottie_empty, 275);
        layoutCodes.put(R.layout.lottie_path, 276);
        layoutCodes.put(R.layout.moment_detail_empty, 277);
        layoutCodes.put(R.layout.moment_detail_fragment, 278);
        layoutCodes.put(R.layout.moment_detail_load_failed, 279);
        layoutCodes.put(R.layout.nav, 280);
        layoutCodes.put(R.layout.no_scroll_list, 281);
        layoutCodes.put(R.layout.not_found_empty_layout, 282);
        layoutCodes.put(R.layout.offline_empty_layout, 283);
        layoutCodes.put(R.layout.out_call_footer, 284);
        layoutCodes.put(R.layout.participant_menu_header, 285);
        layoutCodes.put(R.layout.photo_progress, 286);
        layoutCodes.put(R.layout.profile, 287);
        layoutCodes.put(R.layout.search_friends_layout, 288);
        layoutCodes.put(R.layout.second_phone_sms_header, 289);
        // Index 290, sign_up_activity_layout, is the fifth index that builds InsetsFrameBinding. A
        // constructor change in that class reaches all five layouts: 219, 251, 260, 261 and 290.
        layoutCodes.put(R.layout.sign_up_activity_layout, 290);
        layoutCodes.put(R.layout.single_text, 291);
        layoutCodes.put(R.layout.stats_card, 292);
        layoutCodes.put(R.layout.text_binding3, 293);
        layoutCodes.put(R.layout.text_pair, 294);
        layoutCodes.put(R.layout.text_pair2, 295);
        layoutCodes.put(R.layout.text_pair4, 296);
        layoutCodes.put(R.layout.title_content, 297);
        // Index 298, toolbar, and index 309, toolbar_layout, both build ToolbarOnlyBinding. Their
        // tags are layout/toolbar_0 and layout/toolbar_layout_0.
        layoutCodes.put(R.layout.toolbar, 298);
        layoutCodes.put(R.layout.two_image, 299);
        layoutCodes.put(R.layout.video_layout, 300);
        layoutCodes.put(R.layout.view_avatar, 301);
        layoutCodes.put(R.layout.view_live_location_focus, 302);
        layoutCodes.put(R.layout.view_sp_empty, 303);
        layoutCodes.put(R.layout.voice_view, 304);
        layoutCodes.put(R.layout.wrap_list_layout, 305);
        // Index 306 builds FragmentSupportChatBackgroundBinding, the class that index 69 also
        // uses. Because 306 is above 300, 305 / 50 = 6, another block no test names, so only the
        // greater-than-217 test routes it.
        layoutCodes.put(R.layout.chat_background_layout, 306);
        // Index 307 reuses FragmentSupportGroupMemberListBinding from index 84, with the tag
        // layout/jt_fragment_group_member_list_0.
        layoutCodes.put(R.layout.jt_fragment_group_member_list, 307);
        // Index 308 reuses FragmentSupportGroupListBinding from index 82, with the tag
        // layout/refresh_list_0.
        layoutCodes.put(R.layout.refresh_list, 308);
        // Index 309 reuses ToolbarOnlyBinding from index 298, with the tag
        // layout/toolbar_layout_0.
        layoutCodes.put(R.layout.toolbar_layout, 309);
        // Index 310 reuses FragmentNavCyvabexIdSignUpPickIdBinding from index 31, with the tag
        // layout/pick_id_fragment_layout_0.
        layoutCodes.put(R.layout.pick_id_fragment_layout, 310);
        // Index 311 is the highest value in the table, so the keys get indices 1 through 311 with
        // no gap, and the count of puts matches the capacity of 311 given above. getDataBinder
        // sends 311 to bindLayouts218To310, because 311 > 217, and that helper's switch has a case
        // 311 for the tag layout/c3_0. A new layout would take index 312 and need a case in that
        // same helper.
        layoutCodes.put(R.layout.c3, 311);
    }

    /**
     * Returns the other mappers the data binding runtime also consults. Those cover layouts and
     * property ids that this class does not list.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A new list of capacity 2 is built on each call and holds exactly the two mappers below.
        // Nothing is cached, so each call also creates new mapper instances.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        // The androidx baseAdapters mapper is written with its fully qualified name because its
        // simple name, DataBinderMapperImpl, is the same as this class's name.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        // The second mapper is qualified the same way, in package org.cyvabex.kotlin.stdlib. The
        // list order follows the add order.
        result.add(new org.cyvabex.kotlin.stdlib.DataBinderMapperImpl());
        // The ArrayList is returned through its List type and is not kept by this class, so one
        // caller's changes to it do not show up in later calls.
        return result;
    }

    /**
     * Builds the binding for one inflated root view. There are four outcomes: null when layoutId
     * is not in layoutCodes, a RuntimeException when the root view has no tag, an
     * IllegalArgumentException from a helper when the tag is none of that layout's literals, and
     * otherwise a new binding.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For a layoutId absent from layoutCodes, SparseIntArray.get returns 0. The test below
        // then skips the view entirely and the method returns null. Example: an id that is not one
        // of the 311 keys gives 0, getTag is never called, and the result is null.
        int localizedLayoutId = layoutCodes.get(layoutId);
        // Every stored index lies between 1 and 311, so this test holds exactly for the layouts
        // listed in layoutCodes.
        if(localizedLayoutId > 0) {
            // The tag is read once and passed into the helper, so every comparison in the helper
            // uses this same object rather than calling getTag again.
            final Object tag = view.getTag();
            // A null tag is rejected before dispatch, with its own message. Without this check,
            // every helper would fall to its IllegalArgumentException, because a literal equals
            // null is false, and the message would end in the text null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each helper covers one block of 50 layout indices.
            int block = (localizedLayoutId - 1) / 50;
            // Example: index 77 gives (77 - 1) / 50 = 1, so bindLayouts51To100. Index 50 gives 49
            // / 50 = 0 and index 51 gives 50 / 50 = 1, so the minus one keeps each multiple of 50
            // in the lower block. Index 217 gives 4. Indices 218 to 310 go to their own helper
            // before the blocks are tried.
            if (block == 0) {
                // Block 0 covers indices 1 to 50. The helpers see only the index and the tag, so
                // their case ranges must match this block arithmetic exactly.
                return bindLayouts1To50(bindingComponent, view, localizedLayoutId, tag);
            }
            // Block 1 covers indices 51 to 100, including 77, the first index with two accepted
            // tags.
            if (block == 1) {
                return bindLayouts51To100(bindingComponent, view, localizedLayoutId, tag);
            }
            // Block 2 covers indices 101 to 150, including the variant indices 103 and 130 and the
            // multi-root indices 126 and 127.
            if (block == 2) {
                return bindLayouts101To150(bindingComponent, view, localizedLayoutId, tag);
            }
            // Block 3 covers indices 151 to 200, including the variant index 151 and the
            // multi-root index 154.
            if (block == 3) {
                return bindLayouts151To200(bindingComponent, view, localizedLayoutId, tag);
            }
            // This test must stay ahead of the block 4 test. Indices 218 to 250 also give block 4,
            // since 217 / 50 through 249 / 50 all equal 4, and bindLayouts201To217 has no case for
            // them. Swapping the two tests would return null for layouts such as 218,
            // activity_jt_scan_qr. Indices 251 to 300 give block 5 and 301 to 311 give block 6,
            // which no block test covers, so this comparison is their only route.
            if (localizedLayoutId > 217) {
                return bindLayouts218To310(bindingComponent, view, localizedLayoutId, tag);
            }
            // Only indices 201 to 217 can reach this point with block 4. A positive index arriving
            // here with any other block would fall through to null, but the table holds no such
            // index.
            if (block == 4) {
                return bindLayouts201To217(bindingComponent, view, localizedLayoutId, tag);
            }
        }
        // With the current table, every positive index returns from one of the branches above, so
        // this line is reached only when layoutId was not listed.
        return null;
    }

    /**
     * Each case pairs one index with the exact tag literal of its layout. It returns a new binding
     * built from the component and the view, or throws IllegalArgumentException naming the layout
     * and the tag received. The default returns null. getDataBinder never reaches it, because it
     * passes only indices 1 to 50 here, but a direct caller with another index gets null.
     */
    public final ViewDataBinding bindLayouts1To50(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // Case 1 is reached for layoutId LayoutIds.activity_camera, through layoutCodes index
            // 1 and block (1 - 1) / 50 = 0.
            case 1:
                // equals is called on the literal, not on the tag, so a tag of any type is
                // compared without a cast, and a non-String tag never matches. A null tag would
                // also just give false, though getDataBinder has already rejected null before this
                // point.
                if ("layout/activity_camera_0".equals(tag)) {
                    return new ActivityCameraBinding(bindingComponent, view);
                }
                // A mismatch throws rather than returning null, because the layout id and the
                // view's tag disagree. The message names the expected layout and shows the
                // received tag. String concatenation writes the tag through its toString, so a
                // non-String tag appears in its own text form.
                throw new IllegalArgumentException("The tag for activity_camera is invalid. Received: " + tag);
            case 2:
                if ("layout/activity_family_join_preview_0".equals(tag)) {
                    return new GroupInfoBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_family_join_preview is invalid. Received: " + tag);
            case 3:
                if ("layout/activity_my_qr_0".equals(tag)) {
                    return new ActivityMyQrBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_my_qr is invalid. Received: " + tag);
            case 4:
                if ("layout/activity_nav_base_no_toolbar_0".equals(tag)) {
                    return new ActivityNavBaseNoToolbarBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_nav_base_no_toolbar is invalid. Received: " + tag);
            case 5:
                if ("layout/activity_out_call_0".equals(tag)) {
                    return new ActivityOutCallBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_out_call is invalid. Received: " + tag);
            case 6:
                if ("layout/activity_scan_qr_0".equals(tag)) {
                    return new ActivityScanQrBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_scan_qr is invalid. Received: " + tag);
            case 7:
                if ("layout/activity_send_friend_request_0".equals(tag)) {
                    return new ActivitySendFriendRequestBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_send_friend_request is invalid. Received: " + tag);
            // Reached when the layout id is activity_splash. The tag test uses
            // layout/activity_splash_0, which must match the key for activity_splash in
            // InnerLayoutIdLookup character for character.
            case 8:
                if ("layout/activity_splash_0".equals(tag)) {
                    return new InsetsLottieBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
            case 9:
                if ("layout/dialog_fragment_benefit_detail_0".equals(tag)) {
                    return new DialogFragmentBenefitDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_benefit_detail is invalid. Received: " + tag);
            case 10:
                if ("layout/dialog_fragment_emoji_picker_0".equals(tag)) {
                    return new DialogFragmentEmojiPickerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_emoji_picker is invalid. Received: " + tag);
            case 11:
                if ("layout/dialog_fragment_friend_profile_0".equals(tag)) {
                    return new DialogFragmentFriendProfileBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_friend_profile is invalid. Received: " + tag);
            case 12:
                if ("layout/dialog_fragment_long_video_limit_0".equals(tag)) {
                    return new DialogFragmentLongVideoLimitBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_long_video_limit is invalid. Received: " + tag);
            case 13:
                if ("layout/dialog_fragment_talkie_guide_0".equals(tag)) {
                    return new DialogFragmentTalkieGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_talkie_guide is invalid. Received: " + tag);
            case 14:
                if ("layout/dialog_fragment_text_detail_0".equals(tag)) {
                    return new DialogFragmentTextDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_fragment_text_detail is invalid. Received: " + tag);
            case 15:
                if ("layout/footer_discover_0".equals(tag)) {
                    return new FooterDiscoverBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for footer_discover is invalid. Received: " + tag);
            case 16:
                if ("layout/footer_friend_request_details_0".equals(tag)) {
                    return new FooterFriendRequestDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for footer_friend_request_details is invalid. Received: " + tag);
            case 17:
                if ("layout/footer_second_phone_purchase_0".equals(tag)) {
                    return new FooterSecondPhonePurchaseBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for footer_second_phone_purchase is invalid. Received: " + tag);
            // Case 18 builds RecyclerContainerBindingImpl. Like every case here, it calls the
            // two-argument constructor with the component and the single root view.
            case 18:
                if ("layout/fragment_bottom_sheet_dialog_single_choice_0".equals(tag)) {
                    return new RecyclerContainerBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_bottom_sheet_dialog_single_choice is invalid. Received: " + tag);
            case 19:
                if ("layout/fragment_conf_calling_dialog_0".equals(tag)) {
                    return new FragmentConfCallingDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_conf_calling_dialog is invalid. Received: " + tag);
            case 20:
                if ("layout/fragment_friend_request_details_0".equals(tag)) {
                    return new FragmentFriendRequestDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_friend_request_details is invalid. Received: " + tag);
            case 21:
                if ("layout/fragment_invite_info_0".equals(tag)) {
                    return new PersonCardBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_invite_info is invalid. Received: " + tag);
            case 22:
                if ("layout/fragment_nav_about_0".equals(tag)) {
                    return new FragmentNavAboutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_about is invalid. Received: " + tag);
            case 23:
                if ("layout/fragment_nav_bind_social_account_0".equals(tag)) {
                    return new FragmentNavBindSocialAccountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_bind_social_account is invalid. Received: " + tag);
            case 24:
                if ("layout/fragment_nav_blacklist_0".equals(tag)) {
                    return new FragmentNavBlacklistBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_blacklist is invalid. Received: " + tag);
            case 25:
                if ("layout/fragment_nav_change_password_0".equals(tag)) {
                    return new FragmentNavChangePasswordBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_change_password is invalid. Received: " + tag);
            case 26:
                if ("layout/fragment_nav_country_list_0".equals(tag)) {
                    return new ToolbarSearchBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_country_list is invalid. Received: " + tag);
            case 27:
                if ("layout/fragment_nav_edit_phone_0".equals(tag)) {
                    return new FragmentNavEditPhoneBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_edit_phone is invalid. Received: " + tag);
            case 28:
                if ("layout/fragment_nav_feedback_0".equals(tag)) {
                    return new FragmentNavFeedbackBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_feedback is invalid. Received: " + tag);
            case 29:
                if ("layout/fragment_nav_host_support_base_0".equals(tag)) {
                    return new FragmentNavHostSupportBaseBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_host_support_base is invalid. Received: " + tag);
            case 30:
                if ("layout/fragment_nav_cyvabex_id_login_0".equals(tag)) {
                    return new FragmentNavCyvabexIdLoginBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_cyvabex_id_login is invalid. Received: " + tag);
            // Case 31 shares its binding class with case 310 in bindLayouts218To310. The two tags
            // differ, so InnerLayoutIdLookup maps them to two different resource ids.
            case 31:
                if ("layout/fragment_nav_cyvabex_id_sign_up_pick_id_0".equals(tag)) {
                    return new FragmentNavCyvabexIdSignUpPickIdBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_cyvabex_id_sign_up_pick_id is invalid. Received: " + tag);
            case 32:
                if ("layout/fragment_nav_cyvabex_id_sign_up_set_id_0".equals(tag)) {
                    return new FragmentNavCyvabexIdSignUpSetIdBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_cyvabex_id_sign_up_set_id is invalid. Received: " + tag);
            case 33:
                if ("layout/fragment_nav_out_chat_0".equals(tag)) {
                    return new FragmentNavOutChatBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_out_chat is invalid. Received: " + tag);
            case 34:
                if ("layout/fragment_nav_password_0".equals(tag)) {
                    return new FragmentNavPasswordBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_password is invalid. Received: " + tag);
            case 35:
                if ("layout/fragment_nav_phone_login_0".equals(tag)) {
                    return new FragmentNavPhoneLoginBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_phone_login is invalid. Received: " + tag);
            case 36:
                if ("layout/fragment_nav_phone_number_0".equals(tag)) {
                    return new FragmentNavPhoneNumberBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_phone_number is invalid. Received: " + tag);
            case 37:
                if ("layout/fragment_nav_second_phone_caller_id_0".equals(tag)) {
                    return new FragmentNavSecondPhoneCallerIdBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_second_phone_caller_id is invalid. Received: " + tag);
            case 38:
                if ("layout/fragment_nav_second_phone_cyvabex_number_0".equals(tag)) {
                    return new FragmentNavSecondPhoneCyvabexNumberBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_second_phone_cyvabex_number is invalid. Received: " + tag);
            case 39:
                if ("layout/fragment_nav_second_phone_main_0".equals(tag)) {
                    return new FragmentNavSecondPhoneMainBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_second_phone_main is invalid. Received: " + tag);
            case 40:
                if ("layout/fragment_nav_second_phone_purchase_number_0".equals(tag)) {
                    return new FragmentNavSecondPhonePurchaseNumberBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_second_phone_purchase_number is invalid. Received: " + tag);
            case 41:
                if ("layout/fragment_nav_second_phone_select_country_0".equals(tag)) {
                    return new FragmentNavSecondPhoneSelectCountryBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_second_phone_select_country is invalid. Received: " + tag);
            case 42:
                if ("layout/fragment_nav_sign_up_set_birthday_0".equals(tag)) {
                    return new FragmentNavSignUpSetBirthdayBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_sign_up_set_birthday is invalid. Received: " + tag);
            case 43:
                if ("layout/fragment_nav_sign_up_set_name_0".equals(tag)) {
                    return new FragmentNavSignUpSetNameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_sign_up_set_name is invalid. Received: " + tag);
            case 44:
                if ("layout/fragment_nav_single_fragment_0".equals(tag)) {
                    return new FragmentNavSingleFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_single_fragment is invalid. Received: " + tag);
            case 45:
                if ("layout/fragment_nav_sms_not_received_0".equals(tag)) {
                    return new FragmentNavSmsNotReceivedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_sms_not_received is invalid. Received: " + tag);
            case 46:
                if ("layout/fragment_nav_user_center_0".equals(tag)) {
                    return new FragmentNavUserCenterBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_user_center is invalid. Received: " + tag);
            case 47:
                if ("layout/fragment_nav_verify_sms_code_0".equals(tag)) {
                    return new FragmentNavVerifySmsCodeBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_nav_verify_sms_code is invalid. Received: " + tag);
            case 48:
                if ("layout/fragment_new_feature_guide_0".equals(tag)) {
                    return new FragmentNewFeatureGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_new_feature_guide is invalid. Received: " + tag);
            case 49:
                if ("layout/fragment_out_info_child_0".equals(tag)) {
                    return new FragmentOutInfoChildBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_out_info_child is invalid. Received: " + tag);
            // Case 50 is the highest index this helper receives from getDataBinder, because 49 /
            // 50 = 0 while 51 already gives 1.
            case 50:
                if ("layout/fragment_out_info_support_0".equals(tag)) {
                    return new FragmentOutInfoSupportBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_out_info_support is invalid. Received: " + tag);
            // This default is unreachable through getDataBinder, whose block arithmetic sends only
            // 1 to 50 here. A direct call with another index gets null with no error.
            default:
                return null;
        }
    }

    /**
     * Uses the same case pattern as bindLayouts1To50, for indices 51 to 100. Case 77 is the only
     * case here that accepts two tags. The default returns null for any index outside 51 to 100.
     */
    public final ViewDataBinding bindLayouts51To100(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // Case 51 is the first index of this helper: (51 - 1) / 50 = 1.
            case 51:
                if ("layout/fragment_rating_bottom_sheet_0".equals(tag)) {
                    return new FragmentRatingBottomSheetBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_rating_bottom_sheet is invalid. Received: " + tag);
            case 52:
                if ("layout/fragment_relation_friend_details_0".equals(tag)) {
                    return new FragmentRelationFriendDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_relation_friend_details is invalid. Received: " + tag);
            case 53:
                if ("layout/fragment_relation_group_details_0".equals(tag)) {
                    return new FragmentRelationGroupDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_relation_group_details is invalid. Received: " + tag);
            case 54:
                if ("layout/fragment_second_phone_call_0".equals(tag)) {
                    return new FragmentSecondPhoneCallBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_second_phone_call is invalid. Received: " + tag);
            case 55:
                if ("layout/fragment_second_phone_me_0".equals(tag)) {
                    return new FragmentSecondPhoneMeBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_second_phone_me is invalid. Received: " + tag);
            case 56:
                if ("layout/fragment_second_phone_sms_0".equals(tag)) {
                    return new FragmentSecondPhoneSmsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_second_phone_sms is invalid. Received: " + tag);
            case 57:
                if ("layout/fragment_support_add_friends_0".equals(tag)) {
                    return new FragmentSupportAddFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_add_friends is invalid. Received: " + tag);
            case 58:
                if ("layout/fragment_support_app_icon_0".equals(tag)) {
                    return new FragmentSupportAppIconBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_app_icon is invalid. Received: " + tag);
            case 59:
                if ("layout/fragment_support_app_icon_guide_0".equals(tag)) {
                    return new FragmentSupportAppIconGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_app_icon_guide is invalid. Received: " + tag);
            case 60:
                if ("layout/fragment_support_bottom_dialog_0".equals(tag)) {
                    return new InterceptKeyBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bottom_dialog is invalid. Received: " + tag);
            case 61:
                if ("layout/fragment_support_bt_connect_device_0".equals(tag)) {
                    return new FragmentSupportBtConnectDeviceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_connect_device is invalid. Received: " + tag);
            case 62:
                if ("layout/fragment_support_bt_connected_device_0".equals(tag)) {
                    return new FragmentSupportBtConnectedDeviceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_connected_device is invalid. Received: " + tag);
            case 63:
                if ("layout/fragment_support_bt_my_devices_0".equals(tag)) {
                    return new FragmentSupportBtMyDevicesBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_my_devices is invalid. Received: " + tag);
            case 64:
                if ("layout/fragment_support_bt_permission_0".equals(tag)) {
                    return new FragmentSupportBtPermissionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_permission is invalid. Received: " + tag);
            case 65:
                if ("layout/fragment_support_bt_request_0".equals(tag)) {
                    return new FragmentSupportBtRequestBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_request is invalid. Received: " + tag);
            case 66:
                if ("layout/fragment_support_bt_scan_device_0".equals(tag)) {
                    return new FragmentSupportBtScanDeviceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_scan_device is invalid. Received: " + tag);
            case 67:
                if ("layout/fragment_support_bt_select_product_0".equals(tag)) {
                    return new FragmentSupportBtSelectProductBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_bt_select_product is invalid. Received: " + tag);
            case 68:
                if ("layout/fragment_support_chat_0".equals(tag)) {
                    return new FragmentSupportChatBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_chat is invalid. Received: " + tag);
            // Case 69 builds FragmentSupportChatBackgroundBinding, the same class that case 306 in
            // bindLayouts218To310 builds for a different tag.
            case 69:
                if ("layout/fragment_support_chat_background_0".equals(tag)) {
                    return new FragmentSupportChatBackgroundBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_chat_background is invalid. Received: " + tag);
            case 70:
                if ("layout/fragment_support_chat_doodle_0".equals(tag)) {
                    return new FragmentSupportChatDoodleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_chat_doodle is invalid. Received: " + tag);
            case 71:
                if ("layout/fragment_support_chat_history_0".equals(tag)) {
                    return new FragmentSupportChatHistoryBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_chat_history is invalid. Received: " + tag);
            case 72:
                if ("layout/fragment_support_chat_public_account_0".equals(tag)) {
                    return new FragmentSupportChatPublicAccountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_chat_public_account is invalid. Received: " + tag);
            case 73:
                if ("layout/fragment_support_choose_wallpaper_0".equals(tag)) {
                    return new FragmentSupportChooseWallpaperBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_choose_wallpaper is invalid. Received: " + tag);
            case 74:
                if ("layout/fragment_support_conf_detail_0".equals(tag)) {
                    return new FragmentSupportZalvoVoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_conf_detail is invalid. Received: " + tag);
            case 75:
                if ("layout/fragment_support_conf_join_0".equals(tag)) {
                    return new FragmentSupportConfJoinBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_conf_join is invalid. Received: " + tag);
            case 76:
                if ("layout/fragment_support_conf_new_0".equals(tag)) {
                    return new FragmentSupportConfNewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_conf_new is invalid. Received: " + tag);
            // Case 77 accepts two tags for one index, because both the plain layout and the
            // sw600dp-land layout resolve to the same resource id.
            case 77:
                // The plain tag is tried first and the sw600dp-land tag second. Both tests use
                // equals on distinct strings, so at most one can match and the order does not
                // change the result. Only a tag that matches neither reaches the throw.
                if ("layout/fragment_support_discount_plan_a_0".equals(tag)) {
                    return new FragmentSupportDiscountPlanABinding(bindingComponent, view);
                }
                // The variant tag builds a different class,
                // FragmentSupportDiscountPlanASw600dpLandBinding, for the same index. Code that
                // uses the returned binding must not assume the plain class for this layout.
                if ("layout-sw600dp-land/fragment_support_discount_plan_a_0".equals(tag)) {
                    return new FragmentSupportDiscountPlanASw600dpLandBinding(bindingComponent, view);
                }
                // The message names only the base layout name, even though two tags were accepted.
                // The received tag shows which one the view carried instead.
                throw new IllegalArgumentException("The tag for fragment_support_discount_plan_a is invalid. Received: " + tag);
            case 78:
                if ("layout/fragment_support_discount_plan_b_0".equals(tag)) {
                    return new FragmentSupportDiscountPlanBBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_discount_plan_b is invalid. Received: " + tag);
            case 79:
                if ("layout/fragment_support_discount_purchase_0".equals(tag)) {
                    return new FragmentSupportDiscountPurchaseBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_discount_purchase is invalid. Received: " + tag);
            case 80:
                if ("layout/fragment_support_edit_email_0".equals(tag)) {
                    return new FragmentSupportEditEmailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_edit_email is invalid. Received: " + tag);
            case 81:
                if ("layout/fragment_support_find_friends_0".equals(tag)) {
                    return new FragmentSupportFindFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_find_friends is invalid. Received: " + tag);
            // Case 82 and case 308 both build FragmentSupportGroupListBinding, each behind its own
            // tag.
            case 82:
                if ("layout/fragment_support_group_list_0".equals(tag)) {
                    return new FragmentSupportGroupListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_group_list is invalid. Received: " + tag);
            case 83:
                if ("layout/fragment_support_group_manager_0".equals(tag)) {
                    return new FragmentSupportGroupManagerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_group_manager is invalid. Received: " + tag);
            // Case 84 and case 307 both build FragmentSupportGroupMemberListBinding, each behind
            // its own tag.
            case 84:
                if ("layout/fragment_support_group_member_list_0".equals(tag)) {
                    return new FragmentSupportGroupMemberListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_group_member_list is invalid. Received: " + tag);
            case 85:
                if ("layout/fragment_support_group_new_0".equals(tag)) {
                    return new FragmentSupportGroupNewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_group_new is invalid. Received: " + tag);
            case 86:
                if ("layout/fragment_support_input_email_0".equals(tag)) {
                    return new FragmentSupportInputEmailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_input_email is invalid. Received: " + tag);
            case 87:
                if ("layout/fragment_support_membership_0".equals(tag)) {
                    return new FragmentSupportMembershipBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_membership is invalid. Received: " + tag);
            case 88:
                if ("layout/fragment_support_new_chat_friends_0".equals(tag)) {
                    return new FragmentSupportNewChatFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_new_chat_friends is invalid. Received: " + tag);
            case 89:
                if ("layout/fragment_support_new_chat_groups_0".equals(tag)) {
                    return new FragmentSupportNewChatGroupsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_new_chat_groups is invalid. Received: " + tag);
            case 90:
                if ("layout/fragment_support_new_chat_members_0".equals(tag)) {
                    return new FragmentSupportNewChatMembersBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_new_chat_members is invalid. Received: " + tag);
            case 91:
                if ("layout/fragment_support_new_chat_public_accounts_0".equals(tag)) {
                    return new FragmentSupportNewChatPublicAccountsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_new_chat_public_accounts is invalid. Received: " + tag);
            case 92:
                if ("layout/fragment_support_new_friends_0".equals(tag)) {
                    return new FragmentSupportNewFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_new_friends is invalid. Received: " + tag);
            case 93:
                if ("layout/fragment_support_notification_guide_0".equals(tag)) {
                    return new NotificationGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_notification_guide is invalid. Received: " + tag);
            case 94:
                if ("layout/fragment_support_out_call_vip_0".equals(tag)) {
                    return new FragmentSupportOutCallVipBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_out_call_vip is invalid. Received: " + tag);
            case 95:
                if ("layout/fragment_support_search_friends_0".equals(tag)) {
                    return new FragmentSupportSearchFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_search_friends is invalid. Received: " + tag);
            case 96:
                if ("layout/fragment_support_tab_search_0".equals(tag)) {
                    return new FragmentSupportTabSearchBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_tab_search is invalid. Received: " + tag);
            case 97:
                if ("layout/fragment_support_talkie_0".equals(tag)) {
                    return new FragmentSupportTalkieBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_talkie is invalid. Received: " + tag);
            case 98:
                if ("layout/fragment_support_theme_0".equals(tag)) {
                    return new FragmentSupportThemeBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_theme is invalid. Received: " + tag);
            case 99:
                if ("layout/fragment_support_theme_guide_0".equals(tag)) {
                    return new FragmentSupportThemeGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_theme_guide is invalid. Received: " + tag);
            // Case 100 is the last index of this helper, because (100 - 1) / 50 = 1.
            case 100:
                if ("layout/fragment_support_theme_preview_0".equals(tag)) {
                    return new FragmentSupportThemePreviewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_theme_preview is invalid. Received: " + tag);
            // This default is unreachable through getDataBinder, since only 51 to 100 arrive here.
            // A direct caller with another index gets null.
            default:
                return null;
        }
    }

    /**
     * Covers indices 101 to 150, with the same case pattern. It contains two cases with variant
     * tags, 103 and 130, and two multi-root cases, 126 and 127. The default returns null for
     * indices outside 101 to 150.
     */
    public final ViewDataBinding bindLayouts101To150(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            case 101:
                if ("layout/fragment_support_verify_email_0".equals(tag)) {
                    return new FragmentSupportVerifyEmailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_support_verify_email is invalid. Received: " + tag);
            case 102:
                if ("layout/fragment_vip_benefits_0".equals(tag)) {
                    return new FragmentVipBenefitsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vip_benefits is invalid. Received: " + tag);
            // Case 103 checks the w840dp tag before the plain one, the reverse of case 77. The
            // tags are compared exactly, so either order yields the same binding for a given tag.
            case 103:
                // The w840dp variant builds FragmentVipPurchaseW840dpBinding, a different class
                // from the plain layout's binding. Callers receive it through the shared
                // ViewDataBinding type.
                if ("layout-w840dp/fragment_vip_purchase_0".equals(tag)) {
                    return new FragmentVipPurchaseW840dpBinding(bindingComponent, view);
                }
                // The plain tag builds FragmentVipPurchaseBinding. InnerLayoutIdLookup maps both
                // of this case's tags to LayoutIds.fragment_vip_purchase.
                if ("layout/fragment_vip_purchase_0".equals(tag)) {
                    return new FragmentVipPurchaseBinding(bindingComponent, view);
                }
                // Reached only when the tag equals neither the w840dp literal nor the plain
                // literal.
                throw new IllegalArgumentException("The tag for fragment_vip_purchase is invalid. Received: " + tag);
            case 104:
                if ("layout/header_choose_caller_id_0".equals(tag)) {
                    return new HeaderChooseCallerIdBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_choose_caller_id is invalid. Received: " + tag);
            case 105:
                if ("layout/header_conf_participant_choice_0".equals(tag)) {
                    return new HeaderConfParticipantChoiceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_conf_participant_choice is invalid. Received: " + tag);
            case 106:
                if ("layout/header_friend_request_details_0".equals(tag)) {
                    return new HeaderFriendRequestDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_friend_request_details is invalid. Received: " + tag);
            case 107:
                if ("layout/header_group_member_list_0".equals(tag)) {
                    return new HeaderGroupMemberListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_group_member_list is invalid. Received: " + tag);
            case 108:
                if ("layout/header_pick_user_0".equals(tag)) {
                    return new HeaderPickUserBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_pick_user is invalid. Received: " + tag);
            case 109:
                if ("layout/header_relation_group_details_member_0".equals(tag)) {
                    return new HeaderRelationGroupDetailsMemberBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_relation_group_details_member is invalid. Received: " + tag);
            case 110:
                if ("layout/header_second_phone_call_0".equals(tag)) {
                    return new HeaderSecondPhoneCallBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_second_phone_call is invalid. Received: " + tag);
            case 111:
                if ("layout/header_second_phone_purchase_0".equals(tag)) {
                    return new HeaderSecondPhonePurchaseBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_second_phone_purchase is invalid. Received: " + tag);
            case 112:
                if ("layout/header_second_phone_select_country_0".equals(tag)) {
                    return new HeaderSecondPhoneSelectCountryBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_second_phone_select_country is invalid. Received: " + tag);
            case 113:
                if ("layout/header_second_phone_sms_0".equals(tag)) {
                    return new HeaderSecondPhoneSmsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_second_phone_sms is invalid. Received: " + tag);
            case 114:
                if ("layout/header_sms_more_operation_0".equals(tag)) {
                    return new HeaderSmsMoreOperationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_sms_more_operation is invalid. Received: " + tag);
            case 115:
                if ("layout/header_social_accounts_setting_0".equals(tag)) {
                    return new HeaderSocialAccountsSettingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_social_accounts_setting is invalid. Received: " + tag);
            case 116:
                if ("layout/header_verify_bottom_sheet_dialog_0".equals(tag)) {
                    return new HeaderVerifyBottomSheetDialogBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for header_verify_bottom_sheet_dialog is invalid. Received: " + tag);
            case 117:
                if ("layout/im_location_picker_load_fail_view_0".equals(tag)) {
                    return new ImLocationPickerLoadFailViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_location_picker_load_fail_view is invalid. Received: " + tag);
            case 118:
                if ("layout/im_location_picker_load_ok_view_0".equals(tag)) {
                    return new ImLocationPickerLoadOkViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_location_picker_load_ok_view is invalid. Received: " + tag);
            case 119:
                if ("layout/im_location_picker_loading_view_0".equals(tag)) {
                    return new ImLocationPickerLoadingViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_location_picker_loading_view is invalid. Received: " + tag);
            case 120:
                if ("layout/im_location_picker_support_fragment_0".equals(tag)) {
                    return new ImLocationPickerSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_location_picker_support_fragment is invalid. Received: " + tag);
            case 121:
                if ("layout/im_location_preview_support_fragment_0".equals(tag)) {
                    return new ImLocationPreviewSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_location_preview_support_fragment is invalid. Received: " + tag);
            case 122:
                if ("layout/imageviewer_media_viewer_image_0".equals(tag)) {
                    return new ImageviewerMediaViewerImageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for imageviewer_media_viewer_image is invalid. Received: " + tag);
            case 123:
                if ("layout/imageviewer_media_viewer_long_image_0".equals(tag)) {
                    return new ImageviewerMediaViewerLongImageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for imageviewer_media_viewer_long_image is invalid. Received: " + tag);
            case 124:
                if ("layout/imageviewer_media_viewer_video_0".equals(tag)) {
                    return new ImageviewerMediaViewerVideoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for imageviewer_media_viewer_video is invalid. Received: " + tag);
            case 125:
                if ("layout/imageviewer_media_viewer_video_chat_0".equals(tag)) {
                    return new ImageviewerMediaViewerVideoChatBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for imageviewer_media_viewer_video_chat is invalid. Received: " + tag);
            // Case 126 is a multi-root layout. The View[] overload of getDataBinder has its own
            // case 126, and both must keep the same tag literal.
            case 126:
                if ("layout/include_item_chat_reply_in_0".equals(tag)) {
                    // The single root view is wrapped in a one-element array because
                    // ChatBackgroundBinding is constructed from an array of views. The View[]
                    // overload passes the caller's whole array to the same constructor.
                    return new ChatBackgroundBinding(bindingComponent, new View[]{view});
                }
                throw new IllegalArgumentException("The tag for include_item_chat_reply_in is invalid. Received: " + tag);
            // Case 127 is the second multi-root layout, with the same array wrapping as case 126.
            case 127:
                if ("layout/include_item_chat_reply_out_0".equals(tag)) {
                    // This one-element array gives ChatReplyOutContentBinding the same constructor
                    // the View[] overload uses with several views.
                    return new ChatReplyOutContentBinding(bindingComponent, new View[]{view});
                }
                throw new IllegalArgumentException("The tag for include_item_chat_reply_out is invalid. Received: " + tag);
            case 128:
                if ("layout/item_benefit_detail_0".equals(tag)) {
                    return new ItemBenefitDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_benefit_detail is invalid. Received: " + tag);
            case 129:
                if ("layout/item_chat_react_0".equals(tag)) {
                    return new EmojiTextBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_chat_react is invalid. Received: " + tag);
            // Case 130 tries the w600dp tag first. Each tag leads to a different binding class for
            // the same index.
            case 130:
                // layout-w600dp/item_out_call_vip_info_0 builds ItemOutCallVipInfoW600Binding, and
                // the plain tag below builds ItemOutCallVipInfoBinding.
                if ("layout-w600dp/item_out_call_vip_info_0".equals(tag)) {
                    return new ItemOutCallVipInfoW600Binding(bindingComponent, view);
                }
                if ("layout/item_out_call_vip_info_0".equals(tag)) {
                    return new ItemOutCallVipInfoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_out_call_vip_info is invalid. Received: " + tag);
            case 131:
                if ("layout/item_second_phone_number_radio_0".equals(tag)) {
                    return new ItemSecondPhoneNumberRadioBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_second_phone_number_radio is invalid. Received: " + tag);
            case 132:
                if ("layout/item_second_phone_number_text_0".equals(tag)) {
                    return new ItemSecondPhoneNumberTextBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_second_phone_number_text is invalid. Received: " + tag);
            case 133:
                if ("layout/item_talkie_guide_0".equals(tag)) {
                    return new ItemTalkieGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_talkie_guide is invalid. Received: " + tag);
            case 134:
                if ("layout/layout_avatar_view_0".equals(tag)) {
                    return new LayoutAvatarViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_avatar_view is invalid. Received: " + tag);
            case 135:
                if ("layout/layout_chat_public_account_empty_0".equals(tag)) {
                    return new LayoutChatPublicAccountEmptyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_chat_public_account_empty is invalid. Received: " + tag);
            case 136:
                if ("layout/layout_chat_react_view_0".equals(tag)) {
                    return new LayoutChatReactViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_chat_react_view is invalid. Received: " + tag);
            case 137:
                if ("layout/layout_conf_detail_item_date_0".equals(tag)) {
                    return new LayoutConfDetailItemDateBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_conf_detail_item_date is invalid. Received: " + tag);
            case 138:
                if ("layout/layout_conf_detail_item_record_0".equals(tag)) {
                    return new LayoutConfDetailItemRecordBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_conf_detail_item_record is invalid. Received: " + tag);
            case 139:
                if ("layout/layout_doodle_shape_menu_popup_0".equals(tag)) {
                    return new LayoutDoodleShapeMenuPopupBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_doodle_shape_menu_popup is invalid. Received: " + tag);
            case 140:
                if ("layout/layout_empty_add_contacts_0".equals(tag)) {
                    return new LayoutEmptyAddContactsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_empty_add_contacts is invalid. Received: " + tag);
            case 141:
                if ("layout/layout_empty_find_contacts_0".equals(tag)) {
                    return new LayoutEmptyFindContactsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_empty_find_contacts is invalid. Received: " + tag);
            case 142:
                if ("layout/layout_empty_new_friends_0".equals(tag)) {
                    return new LayoutEmptyNewFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_empty_new_friends is invalid. Received: " + tag);
            case 143:
                if ("layout/layout_empty_second_phone_sms_0".equals(tag)) {
                    return new LayoutEmptySecondPhoneSmsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_empty_second_phone_sms is invalid. Received: " + tag);
            case 144:
                if ("layout/layout_group_list_empty_search_view_0".equals(tag)) {
                    return new LayoutGroupListEmptySearchViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_group_list_empty_search_view is invalid. Received: " + tag);
            case 145:
                if ("layout/layout_group_list_empty_view_0".equals(tag)) {
                    return new LayoutGroupListEmptyViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_group_list_empty_view is invalid. Received: " + tag);
            case 146:
                if ("layout/layout_popup_flex_view_0".equals(tag)) {
                    return new LayoutPopupFlexViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_popup_flex_view is invalid. Received: " + tag);
            case 147:
                if ("layout/layout_search_result_empty_0".equals(tag)) {
                    return new LayoutSearchResultEmptyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_search_result_empty is invalid. Received: " + tag);
            case 148:
                if ("layout/layout_search_result_network_error_0".equals(tag)) {
                    return new LayoutSearchResultNetworkErrorBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_search_result_network_error is invalid. Received: " + tag);
            case 149:
                if ("layout/layout_second_phone_recents_empty_0".equals(tag)) {
                    return new LayoutSecondPhoneRecentsEmptyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_second_phone_recents_empty is invalid. Received: " + tag);
            // Case 150 is the last index of this helper, since 149 / 50 = 2.
            case 150:
                if ("layout/layout_single_fragment_0".equals(tag)) {
                    return new LayoutSingleFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_single_fragment is invalid. Received: " + tag);
            // Indices 101 to 150 are all covered above, so through getDataBinder this default is
            // never taken.
            default:
                return null;
        }
    }

    /**
     * Covers indices 151 to 200 with the same case pattern. It contains one variant case, 151, and
     * one multi-root case, 154.
     */
    public final ViewDataBinding bindLayouts151To200(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // Case 151 checks the plain tag first and the w840dp tag second. Because the two
            // literals differ, the order does not affect which binding is built.
            case 151:
                if ("layout/layout_theme_guide_view_0".equals(tag)) {
                    return new LayoutThemeGuideViewBinding(bindingComponent, view);
                }
                // The w840dp variant builds LayoutThemeGuideViewW840dpBinding for the same index
                // 151.
                if ("layout-w840dp/layout_theme_guide_view_0".equals(tag)) {
                    return new LayoutThemeGuideViewW840dpBinding(bindingComponent, view);
                }
                // The message names layout_theme_guide_view for either of its two accepted tags.
                throw new IllegalArgumentException("The tag for layout_theme_guide_view is invalid. Received: " + tag);
            case 152:
                if ("layout/layout_toolbar_0".equals(tag)) {
                    return new LayoutToolbarBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_toolbar is invalid. Received: " + tag);
            case 153:
                if ("layout/layout_vip_benefit_tab_item_0".equals(tag)) {
                    return new LayoutVipBenefitTabItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_vip_benefit_tab_item is invalid. Received: " + tag);
            // Case 154 is the third multi-root layout, so this helper wraps its single view in an
            // array.
            case 154:
                if ("layout/live_location_focus_sheet_0".equals(tag)) {
                    // This matches case 154 in the View[] overload, which passes the full array to
                    // LiveLocationFocusSheetBinding.
                    return new LiveLocationFocusSheetBinding(bindingComponent, new View[]{view});
                }
                throw new IllegalArgumentException("The tag for live_location_focus_sheet is invalid. Received: " + tag);
            case 155:
                if ("layout/live_location_support_fragment_0".equals(tag)) {
                    return new LiveLocationSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for live_location_support_fragment is invalid. Received: " + tag);
            case 156:
                if ("layout/moment_detail_error_0".equals(tag)) {
                    return new MomentDetailErrorBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_detail_error is invalid. Received: " + tag);
            case 157:
                if ("layout/moment_detail_no_permission_0".equals(tag)) {
                    return new MomentDetailNoPermissionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_detail_no_permission is invalid. Received: " + tag);
            case 158:
                if ("layout/moment_detail_support_fragment_0".equals(tag)) {
                    return new MomentDetailSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_detail_support_fragment is invalid. Received: " + tag);
            case 159:
                if ("layout/moment_liked_support_fragment_0".equals(tag)) {
                    return new MomentLikedSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_liked_support_fragment is invalid. Received: " + tag);
            case 160:
                if ("layout/moment_list_empty_0".equals(tag)) {
                    return new MomentListEmptyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_list_empty is invalid. Received: " + tag);
            case 161:
                if ("layout/moment_list_notification_0".equals(tag)) {
                    return new MomentListNotificationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_list_notification is invalid. Received: " + tag);
            case 162:
                if ("layout/moment_list_support_fragment_0".equals(tag)) {
                    return new MomentListSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_list_support_fragment is invalid. Received: " + tag);
            case 163:
                if ("layout/moment_log_support_fragment_0".equals(tag)) {
                    return new MomentLogSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_log_support_fragment is invalid. Received: " + tag);
            case 164:
                if ("layout/moment_more_popup_menu_0".equals(tag)) {
                    return new MomentMorePopupMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_more_popup_menu is invalid. Received: " + tag);
            case 165:
                if ("layout/moment_publish_support_fragment_0".equals(tag)) {
                    return new MomentPublishSupportFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_publish_support_fragment is invalid. Received: " + tag);
            case 166:
                if ("layout/row_item_message_call_in_0".equals(tag)) {
                    return new RowItemMessageCallInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_call_in is invalid. Received: " + tag);
            case 167:
                if ("layout/row_item_message_call_out_0".equals(tag)) {
                    return new RowItemMessageCallOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_call_out is invalid. Received: " + tag);
            case 168:
                if ("layout/row_item_message_chat_history_in_0".equals(tag)) {
                    return new RowItemMessageChatHistoryInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_chat_history_in is invalid. Received: " + tag);
            case 169:
                if ("layout/row_item_message_chat_history_out_0".equals(tag)) {
                    return new RowItemMessageChatHistoryOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_chat_history_out is invalid. Received: " + tag);
            case 170:
                if ("layout/row_item_message_conf_scheduled_in_0".equals(tag)) {
                    return new RowItemMessageConfScheduledInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_conf_scheduled_in is invalid. Received: " + tag);
            case 171:
                if ("layout/row_item_message_conf_scheduled_out_0".equals(tag)) {
                    return new RowItemMessageConfScheduledOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_conf_scheduled_out is invalid. Received: " + tag);
            case 172:
                if ("layout/row_item_message_discount_0".equals(tag)) {
                    return new RowItemMessageDiscountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_discount is invalid. Received: " + tag);
            case 173:
                if ("layout/row_item_message_doodle_in_0".equals(tag)) {
                    return new RowItemMessageDoodleInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_doodle_in is invalid. Received: " + tag);
            case 174:
                if ("layout/row_item_message_doodle_out_0".equals(tag)) {
                    return new RowItemMessageDoodleOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_doodle_out is invalid. Received: " + tag);
            case 175:
                if ("layout/row_item_message_family_apply_in_0".equals(tag)) {
                    return new RowItemMessageFamilyApplyInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_family_apply_in is invalid. Received: " + tag);
            case 176:
                if ("layout/row_item_message_family_apply_out_0".equals(tag)) {
                    return new RowItemMessageFamilyApplyOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_family_apply_out is invalid. Received: " + tag);
            case 177:
                if ("layout/row_item_message_gif_in_0".equals(tag)) {
                    return new RowItemMessageGifInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_gif_in is invalid. Received: " + tag);
            case 178:
                if ("layout/row_item_message_gif_out_0".equals(tag)) {
                    return new RowItemMessageGifOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_gif_out is invalid. Received: " + tag);
            case 179:
                if ("layout/row_item_message_group_invite_in_0".equals(tag)) {
                    return new RowItemMessageGroupInviteInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_group_invite_in is invalid. Received: " + tag);
            case 180:
                if ("layout/row_item_message_group_invite_out_0".equals(tag)) {
                    return new RowItemMessageGroupInviteOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_group_invite_out is invalid. Received: " + tag);
            case 181:
                if ("layout/row_item_message_guide_0".equals(tag)) {
                    return new RowItemMessageGuideBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_guide is invalid. Received: " + tag);
            case 182:
                if ("layout/row_item_message_info_0".equals(tag)) {
                    return new RowItemMessageInfoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_info is invalid. Received: " + tag);
            case 183:
                if ("layout/row_item_message_kids_friend_control_0".equals(tag)) {
                    return new RowItemMessageKidsFriendControlBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_kids_friend_control is invalid. Received: " + tag);
            case 184:
                if ("layout/row_item_message_kids_parent_control_0".equals(tag)) {
                    return new RowItemMessageKidsParentControlBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_kids_parent_control is invalid. Received: " + tag);
            case 185:
                if ("layout/row_item_message_link_in_0".equals(tag)) {
                    return new RowItemMessageLinkInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_link_in is invalid. Received: " + tag);
            case 186:
                if ("layout/row_item_message_link_in_public_account_0".equals(tag)) {
                    return new RowItemMessageLinkInPublicAccountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_link_in_public_account is invalid. Received: " + tag);
            case 187:
                if ("layout/row_item_message_link_out_0".equals(tag)) {
                    return new RowItemMessageLinkOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_link_out is invalid. Received: " + tag);
            case 188:
                if ("layout/row_item_message_link_photo_0".equals(tag)) {
                    return new RowItemMessageLinkPhotoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_link_photo is invalid. Received: " + tag);
            case 189:
                if ("layout/row_item_message_live_location_in_0".equals(tag)) {
                    return new RowItemMessageLiveLocationInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_live_location_in is invalid. Received: " + tag);
            case 190:
                if ("layout/row_item_message_live_location_out_0".equals(tag)) {
                    return new RowItemMessageLiveLocationOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_live_location_out is invalid. Received: " + tag);
            case 191:
                if ("layout/row_item_message_location_in_0".equals(tag)) {
                    return new RowItemMessageLocationInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_location_in is invalid. Received: " + tag);
            case 192:
                if ("layout/row_item_message_location_out_0".equals(tag)) {
                    return new RowItemMessageLocationOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_location_out is invalid. Received: " + tag);
            case 193:
                if ("layout/row_item_message_movie_in_0".equals(tag)) {
                    return new RowItemMessageMovieInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_movie_in is invalid. Received: " + tag);
            case 194:
                if ("layout/row_item_message_movie_out_0".equals(tag)) {
                    return new RowItemMessageMovieOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_movie_out is invalid. Received: " + tag);
            case 195:
                if ("layout/row_item_message_name_card_in_0".equals(tag)) {
                    return new RowItemMessageNameCardInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_name_card_in is invalid. Received: " + tag);
            case 196:
                if ("layout/row_item_message_name_card_out_0".equals(tag)) {
                    return new RowItemMessageNameCardOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_name_card_out is invalid. Received: " + tag);
            case 197:
                if ("layout/row_item_message_photo_in_0".equals(tag)) {
                    return new RowItemMessagePhotoInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_photo_in is invalid. Received: " + tag);
            case 198:
                if ("layout/row_item_message_photo_out_0".equals(tag)) {
                    return new RowItemMessagePhotoOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_photo_out is invalid. Received: " + tag);
            case 199:
                if ("layout/row_item_message_sensitivity_0".equals(tag)) {
                    return new RowItemMessageSensitivityBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_sensitivity is invalid. Received: " + tag);
            // Case 200 is the highest index of this helper, because 199 / 50 = 3. Index 201 moves
            // to bindLayouts201To217.
            case 200:
                if ("layout/row_item_message_sticker_in_0".equals(tag)) {
                    return new RowItemMessageStickerInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_sticker_in is invalid. Received: " + tag);
            // Indices 151 to 200 are all covered, so getDataBinder never reaches this default.
            default:
                return null;
        }
    }

    /**
     * Handles indices 201 to 217, which holds only 17 indices. Indices from 218 on are handled by
     * bindLayouts218To310.
     */
    public final ViewDataBinding bindLayouts201To217(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        // Only indices 201 to 217 reach this switch from getDataBinder, because it calls this
        // helper for block 4 only after the test for indices above 217 has failed.
        switch(localizedLayoutId) {
            // Case 201 is reached through 200 / 50 = 4 and the failed test 201 > 217.
            case 201:
                if ("layout/row_item_message_sticker_out_0".equals(tag)) {
                    return new RowItemMessageStickerOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_sticker_out is invalid. Received: " + tag);
            case 202:
                if ("layout/row_item_message_stranger_0".equals(tag)) {
                    return new RowItemMessageStrangerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_stranger is invalid. Received: " + tag);
            case 203:
                if ("layout/row_item_message_text_in_0".equals(tag)) {
                    return new RowItemMessageTextInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_text_in is invalid. Received: " + tag);
            case 204:
                if ("layout/row_item_message_text_out_0".equals(tag)) {
                    return new RowItemMessageTextOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_text_out is invalid. Received: " + tag);
            case 205:
                if ("layout/row_item_message_voice_in_0".equals(tag)) {
                    return new RowItemMessageVoiceInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_voice_in is invalid. Received: " + tag);
            case 206:
                if ("layout/row_item_message_voice_out_0".equals(tag)) {
                    return new RowItemMessageVoiceOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_message_voice_out is invalid. Received: " + tag);
            case 207:
                if ("layout/row_item_new_chat_friends_section_empty_0".equals(tag)) {
                    return new RowItemNewChatFriendsSectionEmptyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_new_chat_friends_section_empty is invalid. Received: " + tag);
            case 208:
                if ("layout/row_item_new_chat_groups_section_empty_0".equals(tag)) {
                    return new RowItemNewChatGroupsSectionEmptyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_new_chat_groups_section_empty is invalid. Received: " + tag);
            case 209:
                if ("layout/row_item_popup_list_view_0".equals(tag)) {
                    return new RowItemPopupListViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_popup_list_view is invalid. Received: " + tag);
            case 210:
                if ("layout/row_item_talkie_conversation_header_0".equals(tag)) {
                    return new RowItemTalkieConversationHeaderBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_talkie_conversation_header is invalid. Received: " + tag);
            case 211:
                if ("layout/row_item_talkie_relation_header_0".equals(tag)) {
                    return new RowItemTalkieRelationHeaderBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for row_item_talkie_relation_header is invalid. Received: " + tag);
            case 212:
                if ("layout/talkie_float_window_0".equals(tag)) {
                    return new TalkieFloatWindowBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for talkie_float_window is invalid. Received: " + tag);
            case 213:
                if ("layout/view_add_friend_waiting_0".equals(tag)) {
                    return new ViewAddFriendWaitingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_add_friend_waiting is invalid. Received: " + tag);
            case 214:
                if ("layout/view_add_kid_confirm_0".equals(tag)) {
                    return new ViewAddKidConfirmBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_add_kid_confirm is invalid. Received: " + tag);
            case 215:
                if ("layout/view_chat_overlay_0".equals(tag)) {
                    return new ViewChatOverlayBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_chat_overlay is invalid. Received: " + tag);
            case 216:
                if ("layout/view_doodle_text_editor_0".equals(tag)) {
                    return new ViewDoodleTextEditorBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_doodle_text_editor is invalid. Received: " + tag);
            // Case 217 is the last LayoutIds layout and the fourth multi-root case.
            case 217:
                if ("layout/view_talkie_playing_notification_0".equals(tag)) {
                    // The single view is wrapped in a one-element array, as in cases 126, 127 and
                    // 154, for ViewTalkiePlayingNotificationBinding's array constructor.
                    return new ViewTalkiePlayingNotificationBinding(bindingComponent, new View[]{view});
                }
                throw new IllegalArgumentException("The tag for view_talkie_playing_notification is invalid. Received: " + tag);
            // Indices above 217 never arrive here through getDataBinder, so this default is only
            // reachable by a direct call.
            default:
                return null;
        }
    }

    /**
     * Handles indices 218 to 310, the layouts that the app's own callers inflate or bind. Like the
     * other helpers, every case returns a binding or throws.
     */
    public final ViewDataBinding bindLayouts218To310(DataBindingComponent bindingComponent, View view, int localizedLayoutId, Object tag) {
        // Receives every index above 217, across what would be blocks 4, 5 and 6 by the division
        // in getDataBinder. Its cases run from 218 to 311.
        switch(localizedLayoutId) {
            // Case 218 reaches this helper although 217 / 50 = 4, because getDataBinder tests for
            // indices above 217 before it tests for block 4.
            case 218:
                if ("layout/activity_jt_scan_qr_0".equals(tag)) {
                    return new CameraFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_jt_scan_qr is invalid. Received: " + tag);
            // Case 219 is the first of the five cases that build InsetsFrameBinding. The others
            // are 251, 260, 261 and 290.
            case 219:
                if ("layout/activity_main_0".equals(tag)) {
                    return new InsetsFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
            case 220:
                if ("layout/animation_0".equals(tag)) {
                    return new ChatReplyInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for animation is invalid. Received: " + tag);
            case 221:
                if ("layout/avatar_item_0".equals(tag)) {
                    return new ChatInBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for avatar_item is invalid. Received: " + tag);
            case 222:
                if ("layout/avatar_name3_0".equals(tag)) {
                    return new AvatarNameBinding3(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for avatar_name3 is invalid. Received: " + tag);
            case 223:
                if ("layout/avatar_row2_0".equals(tag)) {
                    return new AvatarRowBinding2Impl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for avatar_row2 is invalid. Received: " + tag);
            case 224:
                if ("layout/base_content_0".equals(tag)) {
                    return new LinearBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for base_content is invalid. Received: " + tag);
            case 225:
                if ("layout/base_image_0".equals(tag)) {
                    return new BaseImageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for base_image is invalid. Received: " + tag);
            case 226:
                if ("layout/base_text_view_0".equals(tag)) {
                    return new TextViewBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for base_text_view is invalid. Received: " + tag);
            case 227:
                if ("layout/bt_scan_device_0".equals(tag)) {
                    return new BtScanDeviceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for bt_scan_device is invalid. Received: " + tag);
            case 228:
                if ("layout/card_container_0".equals(tag)) {
                    return new CardContainerBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_container is invalid. Received: " + tag);
            case 229:
                if ("layout/card_info_0".equals(tag)) {
                    return new ChatItemBinding3(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_info is invalid. Received: " + tag);
            case 230:
                if ("layout/card_item_0".equals(tag)) {
                    return new ChatReplyInBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_item is invalid. Received: " + tag);
            case 231:
                if ("layout/card_item2_0".equals(tag)) {
                    return new ChatOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_item2 is invalid. Received: " + tag);
            case 232:
                if ("layout/card_item3_0".equals(tag)) {
                    return new ChatSelfMessageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_item3 is invalid. Received: " + tag);
            case 233:
                if ("layout/card_layout_0".equals(tag)) {
                    return new CardLayoutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_layout is invalid. Received: " + tag);
            case 234:
                if ("layout/card_profile2_0".equals(tag)) {
                    return new ChatMessageOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for card_profile2 is invalid. Received: " + tag);
            case 235:
                if ("layout/chat_base_0".equals(tag)) {
                    return new ChatReplyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_base is invalid. Received: " + tag);
            case 236:
                if ("layout/chat_detail_base_0".equals(tag)) {
                    return new ChatDetailBaseBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_detail_base is invalid. Received: " + tag);
            case 237:
                if ("layout/chat_input_0".equals(tag)) {
                    return new ChatReplyBinding4(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_input is invalid. Received: " + tag);
            case 238:
                if ("layout/chat_item_base_0".equals(tag)) {
                    return new ChatItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_item_base is invalid. Received: " + tag);
            case 239:
                if ("layout/chat_reply_panel_base_0".equals(tag)) {
                    return new ChatReplyPanelBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_reply_panel_base is invalid. Received: " + tag);
            case 240:
                if ("layout/chat_reply_panel_compact_base_0".equals(tag)) {
                    return new ChatReplyPanelCompactBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_reply_panel_compact_base is invalid. Received: " + tag);
            case 241:
                if ("layout/contact_avatar_0".equals(tag)) {
                    return new ChatBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for contact_avatar is invalid. Received: " + tag);
            case 242:
                if ("layout/doodle_0".equals(tag)) {
                    return new ChatFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for doodle is invalid. Received: " + tag);
            case 243:
                if ("layout/doodle_layout_0".equals(tag)) {
                    return new ChatReplyOutDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for doodle_layout is invalid. Received: " + tag);
            case 244:
                if ("layout/doodle_shape_menu_0".equals(tag)) {
                    return new DoodleShapeMenuBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for doodle_shape_menu is invalid. Received: " + tag);
            case 245:
                if ("layout/empty_new_chat_friends_0".equals(tag)) {
                    return new EmptyNewChatFriendsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for empty_new_chat_friends is invalid. Received: " + tag);
            case 246:
                if ("layout/find_contacts_0".equals(tag)) {
                    return new FindContactsSupportBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for find_contacts is invalid. Received: " + tag);
            case 247:
                if ("layout/flip_counter_0".equals(tag)) {
                    return new FlipCounterBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for flip_counter is invalid. Received: " + tag);
            case 248:
                if ("layout/form_0".equals(tag)) {
                    return new EditNameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for form is invalid. Received: " + tag);
            case 249:
                if ("layout/fragment_chat_0".equals(tag)) {
                    return new FragmentChatBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_chat is invalid. Received: " + tag);
            case 250:
                if ("layout/fragment_chat_support_0".equals(tag)) {
                    return new FragmentChatSupportBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_chat_support is invalid. Received: " + tag);
            // Case 251 builds InsetsFrameBinding, as case 219 does, behind the tag
            // layout/fragment_relation_details_0.
            case 251:
                if ("layout/fragment_relation_details_0".equals(tag)) {
                    return new InsetsFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_relation_details is invalid. Received: " + tag);
            case 252:
                if ("layout/gif_item_0".equals(tag)) {
                    return new GifItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for gif_item is invalid. Received: " + tag);
            case 253:
                if ("layout/gif_item2_0".equals(tag)) {
                    return new GifItemBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for gif_item2 is invalid. Received: " + tag);
            case 254:
                if ("layout/im_video_0".equals(tag)) {
                    return new ChatReplyOutBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_video is invalid. Received: " + tag);
            case 255:
                if ("layout/im_voice_item_0".equals(tag)) {
                    return new ChatVoiceBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for im_voice_item is invalid. Received: " + tag);
            case 256:
                if ("layout/image_mask_0".equals(tag)) {
                    return new ImageMaskBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for image_mask is invalid. Received: " + tag);
            case 257:
                if ("layout/image_mask2_0".equals(tag)) {
                    return new ImageMessageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for image_mask2 is invalid. Received: " + tag);
            case 258:
                if ("layout/image_row_0".equals(tag)) {
                    return new ChatMessageBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for image_row is invalid. Received: " + tag);
            case 259:
                if ("layout/image_text2_0".equals(tag)) {
                    return new IconTextBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for image_text2 is invalid. Received: " + tag);
            // Case 260 accepts only layout/inset_frame_0. The similar layout/insets_frame_0
            // belongs to case 261, and each tag is rejected by the other's case.
            case 260:
                if ("layout/inset_frame_0".equals(tag)) {
                    return new InsetsFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for inset_frame is invalid. Received: " + tag);
            // Case 261 builds the same InsetsFrameBinding as case 260, but for
            // R.layout.insets_frame.
            case 261:
                if ("layout/insets_frame_0".equals(tag)) {
                    return new InsetsFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for insets_frame is invalid. Received: " + tag);
            case 262:
                if ("layout/item2_0".equals(tag)) {
                    return new ChatReplyBinding3(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item2 is invalid. Received: " + tag);
            case 263:
                if ("layout/item_card_0".equals(tag)) {
                    return new ItemCardBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_card is invalid. Received: " + tag);
            case 264:
                if ("layout/item_info_0".equals(tag)) {
                    return new ChatReplyOutCardBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for item_info is invalid. Received: " + tag);
            case 265:
                if ("layout/jpres_nav_call_empty_view_0".equals(tag)) {
                    return new JpresNavCallEmptyViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for jpres_nav_call_empty_view is invalid. Received: " + tag);
            case 266:
                if ("layout/jt_group_member_list_header_item_0".equals(tag)) {
                    return new JtGroupMemberListHeaderItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for jt_group_member_list_header_item is invalid. Received: " + tag);
            case 267:
                if ("layout/jtim_layout_location_info_window_0".equals(tag)) {
                    return new JtimLayoutLocationInfoWindowBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for jtim_layout_location_info_window is invalid. Received: " + tag);
            case 268:
                if ("layout/jtim_layout_location_loading_panel_0".equals(tag)) {
                    return new JtimLayoutLocationLoadingPanelBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for jtim_layout_location_loading_panel is invalid. Received: " + tag);
            case 269:
                if ("layout/jtim_layout_location_retry_panel_0".equals(tag)) {
                    return new JtimLayoutLocationRetryPanelBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for jtim_layout_location_retry_panel is invalid. Received: " + tag);
            case 270:
                if ("layout/kids_friend_0".equals(tag)) {
                    return new KidsFriendBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for kids_friend is invalid. Received: " + tag);
            case 271:
                if ("layout/layout_theme_guide_content_0".equals(tag)) {
                    return new LayoutThemeGuideContentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_theme_guide_content is invalid. Received: " + tag);
            case 272:
                if ("layout/linked_text_0".equals(tag)) {
                    return new LinkedTextBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for linked_text is invalid. Received: " + tag);
            case 273:
                if ("layout/linked_text2_0".equals(tag)) {
                    return new ChatReplyOutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for linked_text2 is invalid. Received: " + tag);
            case 274:
                if ("layout/lottie_binding2_0".equals(tag)) {
                    return new LottieBinding3(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for lottie_binding2 is invalid. Received: " + tag);
            case 275:
                if ("layout/lottie_empty_0".equals(tag)) {
                    return new LottieEmptyBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for lottie_empty is invalid. Received: " + tag);
            case 276:
                if ("layout/lottie_path_0".equals(tag)) {
                    return new LottieTextBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for lottie_path is invalid. Received: " + tag);
            case 277:
                if ("layout/moment_detail_empty_0".equals(tag)) {
                    return new SingleTextBinding6(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_detail_empty is invalid. Received: " + tag);
            case 278:
                if ("layout/moment_detail_fragment_0".equals(tag)) {
                    return new MomentDetailBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_detail_fragment is invalid. Received: " + tag);
            case 279:
                if ("layout/moment_detail_load_failed_0".equals(tag)) {
                    return new LinearBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for moment_detail_load_failed is invalid. Received: " + tag);
            case 280:
                if ("layout/nav_0".equals(tag)) {
                    return new NavBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for nav is invalid. Received: " + tag);
            case 281:
                if ("layout/no_scroll_list_0".equals(tag)) {
                    return new NoScrollListBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for no_scroll_list is invalid. Received: " + tag);
            case 282:
                if ("layout/not_found_empty_layout_0".equals(tag)) {
                    return new CardTitleBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for not_found_empty_layout is invalid. Received: " + tag);
            case 283:
                if ("layout/offline_empty_layout_0".equals(tag)) {
                    return new SimpleItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for offline_empty_layout is invalid. Received: " + tag);
            case 284:
                if ("layout/out_call_footer_0".equals(tag)) {
                    return new OutCallFooterBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for out_call_footer is invalid. Received: " + tag);
            case 285:
                if ("layout/participant_menu_header_0".equals(tag)) {
                    return new AvatarNameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for participant_menu_header is invalid. Received: " + tag);
            case 286:
                if ("layout/photo_progress_0".equals(tag)) {
                    return new PhotoViewBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for photo_progress is invalid. Received: " + tag);
            case 287:
                if ("layout/profile_0".equals(tag)) {
                    return new AbstractProfileBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for profile is invalid. Received: " + tag);
            case 288:
                if ("layout/search_friends_layout_0".equals(tag)) {
                    return new EditFormBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for search_friends_layout is invalid. Received: " + tag);
            case 289:
                if ("layout/second_phone_sms_header_0".equals(tag)) {
                    return new SecondPhoneSmsHeaderBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for second_phone_sms_header is invalid. Received: " + tag);
            // Case 290 is the fifth case that builds InsetsFrameBinding.
            case 290:
                if ("layout/sign_up_activity_layout_0".equals(tag)) {
                    return new InsetsFrameBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for sign_up_activity_layout is invalid. Received: " + tag);
            case 291:
                if ("layout/single_text_0".equals(tag)) {
                    return new SingleTextBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for single_text is invalid. Received: " + tag);
            case 292:
                if ("layout/stats_card_0".equals(tag)) {
                    return new StatsCardBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for stats_card is invalid. Received: " + tag);
            case 293:
                if ("layout/text_binding3_0".equals(tag)) {
                    return new TextBinding4(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for text_binding3 is invalid. Received: " + tag);
            case 294:
                if ("layout/text_pair_0".equals(tag)) {
                    return new TwoTextBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for text_pair is invalid. Received: " + tag);
            case 295:
                if ("layout/text_pair2_0".equals(tag)) {
                    return new TextPairBinding3(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for text_pair2 is invalid. Received: " + tag);
            case 296:
                if ("layout/text_pair4_0".equals(tag)) {
                    return new TextPairBinding4(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for text_pair4 is invalid. Received: " + tag);
            case 297:
                if ("layout/title_content_0".equals(tag)) {
                    return new IncludedTextBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for title_content is invalid. Received: " + tag);
            // Case 298 and case 309 both build ToolbarOnlyBinding, behind different tags.
            case 298:
                if ("layout/toolbar_0".equals(tag)) {
                    return new ToolbarOnlyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for toolbar is invalid. Received: " + tag);
            case 299:
                if ("layout/two_image_0".equals(tag)) {
                    return new TwoImageBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for two_image is invalid. Received: " + tag);
            case 300:
                if ("layout/video_layout_0".equals(tag)) {
                    return new ChatVideoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for video_layout is invalid. Received: " + tag);
            case 301:
                if ("layout/view_avatar_0".equals(tag)) {
                    return new AvatarViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_avatar is invalid. Received: " + tag);
            case 302:
                if ("layout/view_live_location_focus_0".equals(tag)) {
                    return new BaseBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_live_location_focus is invalid. Received: " + tag);
            case 303:
                if ("layout/view_sp_empty_0".equals(tag)) {
                    return new ItemRowBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_sp_empty is invalid. Received: " + tag);
            case 304:
                if ("layout/voice_view_0".equals(tag)) {
                    return new ChatVoiceBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for voice_view is invalid. Received: " + tag);
            case 305:
                if ("layout/wrap_list_layout_0".equals(tag)) {
                    return new WrapListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for wrap_list_layout is invalid. Received: " + tag);
            // Case 306 builds FragmentSupportChatBackgroundBinding, also used by case 69 behind
            // layout/fragment_support_chat_background_0.
            case 306:
                if ("layout/chat_background_layout_0".equals(tag)) {
                    return new FragmentSupportChatBackgroundBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for chat_background_layout is invalid. Received: " + tag);
            // Case 307 builds FragmentSupportGroupMemberListBinding, also used by case 84.
            case 307:
                if ("layout/jt_fragment_group_member_list_0".equals(tag)) {
                    return new FragmentSupportGroupMemberListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for jt_fragment_group_member_list is invalid. Received: " + tag);
            // Case 308 builds FragmentSupportGroupListBinding, also used by case 82.
            case 308:
                if ("layout/refresh_list_0".equals(tag)) {
                    return new FragmentSupportGroupListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for refresh_list is invalid. Received: " + tag);
            // Case 309 reuses ToolbarOnlyBinding from case 298 for layout/toolbar_layout_0.
            case 309:
                if ("layout/toolbar_layout_0".equals(tag)) {
                    return new ToolbarOnlyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for toolbar_layout is invalid. Received: " + tag);
            // Case 310 reuses FragmentNavCyvabexIdSignUpPickIdBinding from case 31.
            case 310:
                if ("layout/pick_id_fragment_layout_0".equals(tag)) {
                    return new FragmentNavCyvabexIdSignUpPickIdBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for pick_id_fragment_layout is invalid. Received: " + tag);
            // Case 311 is the highest index in layoutCodes. It reaches this helper through the
            // test 311 > 217, and no block test covers it.
            case 311:
                if ("layout/c3_0".equals(tag)) {
                    return new CardTextBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for c3 is invalid. Received: " + tag);
            // The table tops out at 311, so this default is reached only if layoutCodes gains an
            // index above 311 without a matching case. In that situation the method returns null
            // without an error.
            default:
                return null;
        }
    }

    /**
     * Builds a binding for a layout whose root is several views. Only indices 126, 127, 154 and
     * 217 have cases here. Any other listed layout, and any unlisted one, gives null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read. Reading it would otherwise
        // throw NullPointerException or ArrayIndexOutOfBoundsException.
        if(views == null || views.length == 0) {
            return null;
        }
        // This is the same layoutCodes lookup as in the single-view overload: 0 for an unlisted
        // layoutId, which leads straight to null.
        int localizedLayoutId = layoutCodes.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is examined. The tags of views[1] onward are not read
            // here.
            final Object tag = views[0].getTag();
            // A null first tag on a listed layout throws, even for indices with no case below,
            // because this check runs before the switch.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // This switch has no default, so a listed index other than the four below drops out of
            // it to the null return. Example: the layoutId for activity_camera gives index 1, no
            // case matches, and the method returns null even when the tag is valid.
            switch(localizedLayoutId) {
                // Case 126 uses the same index as case 126 in bindLayouts101To150. Both come from
                // the single layoutCodes entry for include_item_chat_reply_in.
                case 126: {
                    // The caller's whole array goes to the constructor here, whereas the
                    // single-view path passes a one-element array.
                    if ("layout/include_item_chat_reply_in_0".equals(tag)) {
                        return new ChatBackgroundBinding(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for include_item_chat_reply_in is invalid. Received: " + tag);
                }
                case 127: {
                    if ("layout/include_item_chat_reply_out_0".equals(tag)) {
                        return new ChatReplyOutContentBinding(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for include_item_chat_reply_out is invalid. Received: " + tag);
                }
                // Case 154 matches the one in bindLayouts151To200 and builds
                // LiveLocationFocusSheetBinding from the full array.
                case 154: {
                    if ("layout/live_location_focus_sheet_0".equals(tag)) {
                        return new LiveLocationFocusSheetBinding(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for live_location_focus_sheet is invalid. Received: " + tag);
                }
                // Case 217 matches the one in bindLayouts201To217 and builds
                // ViewTalkiePlayingNotificationBinding from the full array.
                case 217: {
                    if ("layout/view_talkie_playing_notification_0".equals(tag)) {
                        return new ViewTalkiePlayingNotificationBinding(bindingComponent, views);
                    }
                    throw new IllegalArgumentException("The tag for view_talkie_playing_notification is invalid. Received: " + tag);
                }
            }
        }
        // Returned for an unlisted layout and for any listed layout without a multi-root case.
        return null;
    }

    /**
     * Converts a root view tag back to its layout resource id through InnerLayoutIdLookup, the
     * reverse of the tag checks in the helpers. The first call loads InnerLayoutIdLookup and runs
     * its static block once.
     */
    @Override
    public int getLayoutId(String tag) {
        // Null maps to 0 directly. The value 0 is also the result for an unknown tag, so callers
        // cannot tell the two cases apart.
        if (tag == null) {
            return 0;
        }
        // Variant tags resolve to their base layout's id. Example:
        // layout-w840dp/fragment_vip_purchase_0 and layout/fragment_vip_purchase_0 both give
        // LayoutIds.fragment_vip_purchase, and layoutCodes then turns that id into 103.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // The null test must come before unboxing, because unboxing a null Integer throws
        // NullPointerException. A found value is unboxed, and a missing entry gives 0.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Maps a binding property id to its name. Returns null for any id outside 0..55, because
     * SparseArray.get returns null for an absent key.
     */
    @Override
    public String convertBrIdToString(int localId) {
        // The first call loads InnerBrLookup and runs its static block. Example: 50 gives
        // viewModel, 0 gives _all, and 56 gives null.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Property id to name table, by the ids of BR. Ids run from 0 to 55 with no gaps, and the
     * capacity 56 equals the entry count. Each number must stay the id of the property it names,
     * or convertBrIdToString reports the wrong name.
     */
    public abstract static class InnerBrLookup {
        /**
         * SparseArray keeps int keys sorted and finds them by binary search. The constructor
         * argument only presizes its arrays.
         */
        public static final SparseArray<String> sKeys = new SparseArray<String>(56);

        static {
            // The ids are put in ascending order, from 0 up, so each put adds its key after every
            // key already present.
            sKeys.put(0, "_all");
            sKeys.put(1, "avatar");
            sKeys.put(2, "displayName");
            sKeys.put(3, "empty");
            sKeys.put(4, "emptyType");
            sKeys.put(5, "familyId");
            sKeys.put(6, "hintName");
            sKeys.put(7, "invitePhone");
            sKeys.put(8, "inviterName");
            sKeys.put(9, "isLoading");
            sKeys.put(10, "isNotRegister");
            sKeys.put(11, "isSecondaryPage");
            sKeys.put(12, "nickName");
            sKeys.put(13, "person");
            sKeys.put(14, "personInvite");
            sKeys.put(15, "phone");
            sKeys.put(16, "serverGroup");
            sKeys.put(17, "showNewAppearanceDot");
            sKeys.put(18, "showNewVersion");
            sKeys.put(19, "showNewVersionDot");
            sKeys.put(20, "skipVerifyPhone");
            sKeys.put(21, "state");
            sKeys.put(22, "subTitleText");
            sKeys.put(23, "titleText");
            sKeys.put(24, "uid");
            sKeys.put(25, "userCenter");
            sKeys.put(26, "vipObj");
            sKeys.put(27, "vipPurchase");
            sKeys.put(28, "vipType");
            // Ids 0 to 28 list their names alphabetically, and 29 to 52 start the alphabet again
            // at adapter. Ids 53 to 55 follow in no alphabetical order. Lookups go by id, so the
            // order of names has no effect on results.
            sKeys.put(29, "adapter");
            sKeys.put(30, "config");
            sKeys.put(31, "currentIndex");
            sKeys.put(32, "editable");
            sKeys.put(33, "enabled");
            sKeys.put(34, "group");
            sKeys.put(35, "hint");
            sKeys.put(36, "layout");
            sKeys.put(37, "level");
            sKeys.put(38, "loading");
            sKeys.put(39, "loggedIn");
            sKeys.put(40, "model");
            sKeys.put(41, "name");
            sKeys.put(42, "newVersionShown");
            sKeys.put(43, "outInfo");
            sKeys.put(44, "path");
            sKeys.put(45, "plan");
            sKeys.put(46, "presenter");
            sKeys.put(47, "sendEnabled");
            sKeys.put(48, "subtitle");
            sKeys.put(49, "title");
            sKeys.put(50, "viewModel");
            sKeys.put(51, "vipFriend");
            sKeys.put(52, "vipVisible");
            sKeys.put(53, "nextEnabled");
            sKeys.put(54, "showTips");
            // 55 is the highest id, so the capacity of 56 covers ids 0 through 55.
            sKeys.put(55, "navHandler");
        }
    }

    /**
     * Tag to layout id table used by getLayoutId. It holds 314 entries. There is one tag for each
     * of the 310 layouts, plus one extra tag for each of the four layouts with a configuration
     * variant: fragment_support_discount_plan_a, fragment_vip_purchase, item_out_call_vip_info and
     * layout_theme_guide_view. Keys must match the tag literals in the bindLayouts helpers
     * character for character.
     */
    public abstract static class InnerLayoutIdLookup {
        /**
         * The initial capacity of 315 matches the 315 puts below: 311 base tags plus the four
         * variant tags. The capacity only sizes the initial table, and the map grows if more
         * entries are added.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(315);

        static {
            // The stored value is the same resource id that keys layoutCodes, so getLayoutId
            // followed by layoutCodes.get takes a tag to its helper index. Example:
            // layout/activity_camera_0 gives LayoutIds.activity_camera, which gives 1.
            sKeys.put("layout/activity_camera_0", LayoutIds.activity_camera);
            sKeys.put("layout/activity_family_join_preview_0", LayoutIds.activity_family_join_preview);
            sKeys.put("layout/activity_my_qr_0", LayoutIds.activity_my_qr);
            sKeys.put("layout/activity_nav_base_no_toolbar_0", LayoutIds.activity_nav_base_no_toolbar);
            sKeys.put("layout/activity_out_call_0", LayoutIds.activity_out_call);
            sKeys.put("layout/activity_scan_qr_0", LayoutIds.activity_scan_qr);
            sKeys.put("layout/activity_send_friend_request_0", LayoutIds.activity_send_friend_request);
            sKeys.put("layout/activity_splash_0", LayoutIds.activity_splash);
            sKeys.put("layout/dialog_fragment_benefit_detail_0", LayoutIds.dialog_fragment_benefit_detail);
            sKeys.put("layout/dialog_fragment_emoji_picker_0", LayoutIds.dialog_fragment_emoji_picker);
            sKeys.put("layout/dialog_fragment_friend_profile_0", LayoutIds.dialog_fragment_friend_profile);
            sKeys.put("layout/dialog_fragment_long_video_limit_0", LayoutIds.dialog_fragment_long_video_limit);
            sKeys.put("layout/dialog_fragment_talkie_guide_0", LayoutIds.dialog_fragment_talkie_guide);
            sKeys.put("layout/dialog_fragment_text_detail_0", LayoutIds.dialog_fragment_text_detail);
            sKeys.put("layout/footer_discover_0", LayoutIds.footer_discover);
            sKeys.put("layout/footer_friend_request_details_0", LayoutIds.footer_friend_request_details);
            sKeys.put("layout/footer_second_phone_purchase_0", LayoutIds.footer_second_phone_purchase);
            sKeys.put("layout/fragment_bottom_sheet_dialog_single_choice_0", LayoutIds.fragment_bottom_sheet_dialog_single_choice);
            sKeys.put("layout/fragment_conf_calling_dialog_0", LayoutIds.fragment_conf_calling_dialog);
            sKeys.put("layout/fragment_friend_request_details_0", LayoutIds.fragment_friend_request_details);
            sKeys.put("layout/fragment_invite_info_0", LayoutIds.fragment_invite_info);
            sKeys.put("layout/fragment_nav_about_0", LayoutIds.fragment_nav_about);
            sKeys.put("layout/fragment_nav_bind_social_account_0", LayoutIds.fragment_nav_bind_social_account);
            sKeys.put("layout/fragment_nav_blacklist_0", LayoutIds.fragment_nav_blacklist);
            sKeys.put("layout/fragment_nav_change_password_0", LayoutIds.fragment_nav_change_password);
            sKeys.put("layout/fragment_nav_country_list_0", LayoutIds.fragment_nav_country_list);
            sKeys.put("layout/fragment_nav_edit_phone_0", LayoutIds.fragment_nav_edit_phone);
            sKeys.put("layout/fragment_nav_feedback_0", LayoutIds.fragment_nav_feedback);
            sKeys.put("layout/fragment_nav_host_support_base_0", LayoutIds.fragment_nav_host_support_base);
            sKeys.put("layout/fragment_nav_cyvabex_id_login_0", LayoutIds.fragment_nav_cyvabex_id_login);
            sKeys.put("layout/fragment_nav_cyvabex_id_sign_up_pick_id_0", LayoutIds.fragment_nav_cyvabex_id_sign_up_pick_id);
            sKeys.put("layout/fragment_nav_cyvabex_id_sign_up_set_id_0", LayoutIds.fragment_nav_cyvabex_id_sign_up_set_id);
            sKeys.put("layout/fragment_nav_out_chat_0", LayoutIds.fragment_nav_out_chat);
            sKeys.put("layout/fragment_nav_password_0", LayoutIds.fragment_nav_password);
            sKeys.put("layout/fragment_nav_phone_login_0", LayoutIds.fragment_nav_phone_login);
            sKeys.put("layout/fragment_nav_phone_number_0", LayoutIds.fragment_nav_phone_number);
            sKeys.put("layout/fragment_nav_second_phone_caller_id_0", LayoutIds.fragment_nav_second_phone_caller_id);
            sKeys.put("layout/fragment_nav_second_phone_cyvabex_number_0", LayoutIds.fragment_nav_second_phone_cyvabex_number);
            sKeys.put("layout/fragment_nav_second_phone_main_0", LayoutIds.fragment_nav_second_phone_main);
            sKeys.put("layout/fragment_nav_second_phone_purchase_number_0", LayoutIds.fragment_nav_second_phone_purchase_number);
            sKeys.put("layout/fragment_nav_second_phone_select_country_0", LayoutIds.fragment_nav_second_phone_select_country);
            sKeys.put("layout/fragment_nav_sign_up_set_birthday_0", LayoutIds.fragment_nav_sign_up_set_birthday);
            sKeys.put("layout/fragment_nav_sign_up_set_name_0", LayoutIds.fragment_nav_sign_up_set_name);
            sKeys.put("layout/fragment_nav_single_fragment_0", LayoutIds.fragment_nav_single_fragment);
            sKeys.put("layout/fragment_nav_sms_not_received_0", LayoutIds.fragment_nav_sms_not_received);
            sKeys.put("layout/fragment_nav_user_center_0", LayoutIds.fragment_nav_user_center);
            sKeys.put("layout/fragment_nav_verify_sms_code_0", LayoutIds.fragment_nav_verify_sms_code);
            sKeys.put("layout/fragment_new_feature_guide_0", LayoutIds.fragment_new_feature_guide);
            sKeys.put("layout/fragment_out_info_child_0", LayoutIds.fragment_out_info_child);
            sKeys.put("layout/fragment_out_info_support_0", LayoutIds.fragment_out_info_support);
            sKeys.put("layout/fragment_rating_bottom_sheet_0", LayoutIds.fragment_rating_bottom_sheet);
            sKeys.put("layout/fragment_relation_friend_details_0", LayoutIds.fragment_relation_friend_details);
            sKeys.put("layout/fragment_relation_group_details_0", LayoutIds.fragment_relation_group_details);
            sKeys.put("layout/fragment_second_phone_call_0", LayoutIds.fragment_second_phone_call);
            sKeys.put("layout/fragment_second_phone_me_0", LayoutIds.fragment_second_phone_me);
            sKeys.put("layout/fragment_second_phone_sms_0", LayoutIds.fragment_second_phone_sms);
            sKeys.put("layout/fragment_support_add_friends_0", LayoutIds.fragment_support_add_friends);
            sKeys.put("layout/fragment_support_app_icon_0", LayoutIds.fragment_support_app_icon);
            sKeys.put("layout/fragment_support_app_icon_guide_0", LayoutIds.fragment_support_app_icon_guide);
            sKeys.put("layout/fragment_support_bottom_dialog_0", LayoutIds.fragment_support_bottom_dialog);
            sKeys.put("layout/fragment_support_bt_connect_device_0", LayoutIds.fragment_support_bt_connect_device);
            sKeys.put("layout/fragment_support_bt_connected_device_0", LayoutIds.fragment_support_bt_connected_device);
            sKeys.put("layout/fragment_support_bt_my_devices_0", LayoutIds.fragment_support_bt_my_devices);
            sKeys.put("layout/fragment_support_bt_permission_0", LayoutIds.fragment_support_bt_permission);
            sKeys.put("layout/fragment_support_bt_request_0", LayoutIds.fragment_support_bt_request);
            sKeys.put("layout/fragment_support_bt_scan_device_0", LayoutIds.fragment_support_bt_scan_device);
            sKeys.put("layout/fragment_support_bt_select_product_0", LayoutIds.fragment_support_bt_select_product);
            sKeys.put("layout/fragment_support_chat_0", LayoutIds.fragment_support_chat);
            sKeys.put("layout/fragment_support_chat_background_0", LayoutIds.fragment_support_chat_background);
            sKeys.put("layout/fragment_support_chat_doodle_0", LayoutIds.fragment_support_chat_doodle);
            sKeys.put("layout/fragment_support_chat_history_0", LayoutIds.fragment_support_chat_history);
            sKeys.put("layout/fragment_support_chat_public_account_0", LayoutIds.fragment_support_chat_public_account);
            sKeys.put("layout/fragment_support_choose_wallpaper_0", LayoutIds.fragment_support_choose_wallpaper);
            sKeys.put("layout/fragment_support_conf_detail_0", LayoutIds.fragment_support_conf_detail);
            sKeys.put("layout/fragment_support_conf_join_0", LayoutIds.fragment_support_conf_join);
            sKeys.put("layout/fragment_support_conf_new_0", LayoutIds.fragment_support_conf_new);
            // tmpR holds the id once, so both tags of this layout store the same value. It is
            // reassigned before each of the other three variant pairs.
            int tmpR = LayoutIds.fragment_support_discount_plan_a;
            sKeys.put("layout/fragment_support_discount_plan_a_0", tmpR);
            // The sw600dp-land tag maps to the same id as the plain tag. A lookup of either tag
            // therefore leads back to index 77 and to the case that tells them apart.
            sKeys.put("layout-sw600dp-land/fragment_support_discount_plan_a_0", tmpR);
            sKeys.put("layout/fragment_support_discount_plan_b_0", LayoutIds.fragment_support_discount_plan_b);
            sKeys.put("layout/fragment_support_discount_purchase_0", LayoutIds.fragment_support_discount_purchase);
            sKeys.put("layout/fragment_support_edit_email_0", LayoutIds.fragment_support_edit_email);
            sKeys.put("layout/fragment_support_find_friends_0", LayoutIds.fragment_support_find_friends);
            sKeys.put("layout/fragment_support_group_list_0", LayoutIds.fragment_support_group_list);
            sKeys.put("layout/fragment_support_group_manager_0", LayoutIds.fragment_support_group_manager);
            sKeys.put("layout/fragment_support_group_member_list_0", LayoutIds.fragment_support_group_member_list);
            sKeys.put("layout/fragment_support_group_new_0", LayoutIds.fragment_support_group_new);
            sKeys.put("layout/fragment_support_input_email_0", LayoutIds.fragment_support_input_email);
            sKeys.put("layout/fragment_support_membership_0", LayoutIds.fragment_support_membership);
            sKeys.put("layout/fragment_support_new_chat_friends_0", LayoutIds.fragment_support_new_chat_friends);
            sKeys.put("layout/fragment_support_new_chat_groups_0", LayoutIds.fragment_support_new_chat_groups);
            sKeys.put("layout/fragment_support_new_chat_members_0", LayoutIds.fragment_support_new_chat_members);
            sKeys.put("layout/fragment_support_new_chat_public_accounts_0", LayoutIds.fragment_support_new_chat_public_accounts);
            sKeys.put("layout/fragment_support_new_friends_0", LayoutIds.fragment_support_new_friends);
            sKeys.put("layout/fragment_support_notification_guide_0", LayoutIds.fragment_support_notification_guide);
            sKeys.put("layout/fragment_support_out_call_vip_0", LayoutIds.fragment_support_out_call_vip);
            sKeys.put("layout/fragment_support_search_friends_0", LayoutIds.fragment_support_search_friends);
            sKeys.put("layout/fragment_support_tab_search_0", LayoutIds.fragment_support_tab_search);
            sKeys.put("layout/fragment_support_talkie_0", LayoutIds.fragment_support_talkie);
            sKeys.put("layout/fragment_support_theme_0", LayoutIds.fragment_support_theme);
            sKeys.put("layout/fragment_support_theme_guide_0", LayoutIds.fragment_support_theme_guide);
            sKeys.put("layout/fragment_support_theme_preview_0", LayoutIds.fragment_support_theme_preview);
            sKeys.put("layout/fragment_support_verify_email_0", LayoutIds.fragment_support_verify_email);
            sKeys.put("layout/fragment_vip_benefits_0", LayoutIds.fragment_vip_benefits);
            // tmpR is reused for fragment_vip_purchase. Both the w840dp tag and the plain tag
            // store its id, which leads to index 103.
            tmpR = LayoutIds.fragment_vip_purchase;
            sKeys.put("layout-w840dp/fragment_vip_purchase_0", tmpR);
            sKeys.put("layout/fragment_vip_purchase_0", tmpR);
            sKeys.put("layout/header_choose_caller_id_0", LayoutIds.header_choose_caller_id);
            sKeys.put("layout/header_conf_participant_choice_0", LayoutIds.header_conf_participant_choice);
            sKeys.put("layout/header_friend_request_details_0", LayoutIds.header_friend_request_details);
            sKeys.put("layout/header_group_member_list_0", LayoutIds.header_group_member_list);
            sKeys.put("layout/header_pick_user_0", LayoutIds.header_pick_user);
            sKeys.put("layout/header_relation_group_details_member_0", LayoutIds.header_relation_group_details_member);
            sKeys.put("layout/header_second_phone_call_0", LayoutIds.header_second_phone_call);
            sKeys.put("layout/header_second_phone_purchase_0", LayoutIds.header_second_phone_purchase);
            sKeys.put("layout/header_second_phone_select_country_0", LayoutIds.header_second_phone_select_country);
            sKeys.put("layout/header_second_phone_sms_0", LayoutIds.header_second_phone_sms);
            sKeys.put("layout/header_sms_more_operation_0", LayoutIds.header_sms_more_operation);
            sKeys.put("layout/header_social_accounts_setting_0", LayoutIds.header_social_accounts_setting);
            sKeys.put("layout/header_verify_bottom_sheet_dialog_0", LayoutIds.header_verify_bottom_sheet_dialog);
            sKeys.put("layout/im_location_picker_load_fail_view_0", LayoutIds.im_location_picker_load_fail_view);
            sKeys.put("layout/im_location_picker_load_ok_view_0", LayoutIds.im_location_picker_load_ok_view);
            sKeys.put("layout/im_location_picker_loading_view_0", LayoutIds.im_location_picker_loading_view);
            sKeys.put("layout/im_location_picker_support_fragment_0", LayoutIds.im_location_picker_support_fragment);
            sKeys.put("layout/im_location_preview_support_fragment_0", LayoutIds.im_location_preview_support_fragment);
            sKeys.put("layout/imageviewer_media_viewer_image_0", LayoutIds.imageviewer_media_viewer_image);
            sKeys.put("layout/imageviewer_media_viewer_long_image_0", LayoutIds.imageviewer_media_viewer_long_image);
            sKeys.put("layout/imageviewer_media_viewer_video_0", LayoutIds.imageviewer_media_viewer_video);
            sKeys.put("layout/imageviewer_media_viewer_video_chat_0", LayoutIds.imageviewer_media_viewer_video_chat);
            sKeys.put("layout/include_item_chat_reply_in_0", LayoutIds.include_item_chat_reply_in);
            sKeys.put("layout/include_item_chat_reply_out_0", LayoutIds.include_item_chat_reply_out);
            sKeys.put("layout/item_benefit_detail_0", LayoutIds.item_benefit_detail);
            sKeys.put("layout/item_chat_react_0", LayoutIds.item_chat_react);
            // tmpR now holds item_out_call_vip_info's id, which both tags below store. That id
            // leads to index 130.
            tmpR = LayoutIds.item_out_call_vip_info;
            sKeys.put("layout-w600dp/item_out_call_vip_info_0", tmpR);
            sKeys.put("layout/item_out_call_vip_info_0", tmpR);
            sKeys.put("layout/item_second_phone_number_radio_0", LayoutIds.item_second_phone_number_radio);
            sKeys.put("layout/item_second_phone_number_text_0", LayoutIds.item_second_phone_number_text);
            sKeys.put("layout/item_talkie_guide_0", LayoutIds.item_talkie_guide);
            sKeys.put("layout/layout_avatar_view_0", LayoutIds.layout_avatar_view);
            sKeys.put("layout/layout_chat_public_account_empty_0", LayoutIds.layout_chat_public_account_empty);
            sKeys.put("layout/layout_chat_react_view_0", LayoutIds.layout_chat_react_view);
            sKeys.put("layout/layout_conf_detail_item_date_0", LayoutIds.layout_conf_detail_item_date);
            sKeys.put("layout/layout_conf_detail_item_record_0", LayoutIds.layout_conf_detail_item_record);
            sKeys.put("layout/layout_doodle_shape_menu_popup_0", LayoutIds.layout_doodle_shape_menu_popup);
            sKeys.put("layout/layout_empty_add_contacts_0", LayoutIds.layout_empty_add_contacts);
            sKeys.put("layout/layout_empty_find_contacts_0", LayoutIds.layout_empty_find_contacts);
            sKeys.put("layout/layout_empty_new_friends_0", LayoutIds.layout_empty_new_friends);
            sKeys.put("layout/layout_empty_second_phone_sms_0", LayoutIds.layout_empty_second_phone_sms);
            sKeys.put("layout/layout_group_list_empty_search_view_0", LayoutIds.layout_group_list_empty_search_view);
            sKeys.put("layout/layout_group_list_empty_view_0", LayoutIds.layout_group_list_empty_view);
            sKeys.put("layout/layout_popup_flex_view_0", LayoutIds.layout_popup_flex_view);
            sKeys.put("layout/layout_search_result_empty_0", LayoutIds.layout_search_result_empty);
            sKeys.put("layout/layout_search_result_network_error_0", LayoutIds.layout_search_result_network_error);
            sKeys.put("layout/layout_second_phone_recents_empty_0", LayoutIds.layout_second_phone_recents_empty);
            sKeys.put("layout/layout_single_fragment_0", LayoutIds.layout_single_fragment);
            // The last reuse of tmpR, for layout_theme_guide_view and its w840dp variant. Both
            // lead to index 151.
            tmpR = LayoutIds.layout_theme_guide_view;
            sKeys.put("layout/layout_theme_guide_view_0", tmpR);
            sKeys.put("layout-w840dp/layout_theme_guide_view_0", tmpR);
            sKeys.put("layout/layout_toolbar_0", LayoutIds.layout_toolbar);
            sKeys.put("layout/layout_vip_benefit_tab_item_0", LayoutIds.layout_vip_benefit_tab_item);
            sKeys.put("layout/live_location_focus_sheet_0", LayoutIds.live_location_focus_sheet);
            sKeys.put("layout/live_location_support_fragment_0", LayoutIds.live_location_support_fragment);
            sKeys.put("layout/moment_detail_error_0", LayoutIds.moment_detail_error);
            sKeys.put("layout/moment_detail_no_permission_0", LayoutIds.moment_detail_no_permission);
            sKeys.put("layout/moment_detail_support_fragment_0", LayoutIds.moment_detail_support_fragment);
            sKeys.put("layout/moment_liked_support_fragment_0", LayoutIds.moment_liked_support_fragment);
            sKeys.put("layout/moment_list_empty_0", LayoutIds.moment_list_empty);
            sKeys.put("layout/moment_list_notification_0", LayoutIds.moment_list_notification);
            sKeys.put("layout/moment_list_support_fragment_0", LayoutIds.moment_list_support_fragment);
            sKeys.put("layout/moment_log_support_fragment_0", LayoutIds.moment_log_support_fragment);
            sKeys.put("layout/moment_more_popup_menu_0", LayoutIds.moment_more_popup_menu);
            sKeys.put("layout/moment_publish_support_fragment_0", LayoutIds.moment_publish_support_fragment);
            sKeys.put("layout/row_item_message_call_in_0", LayoutIds.row_item_message_call_in);
            sKeys.put("layout/row_item_message_call_out_0", LayoutIds.row_item_message_call_out);
            sKeys.put("layout/row_item_message_chat_history_in_0", LayoutIds.row_item_message_chat_history_in);
            sKeys.put("layout/row_item_message_chat_history_out_0", LayoutIds.row_item_message_chat_history_out);
            sKeys.put("layout/row_item_message_conf_scheduled_in_0", LayoutIds.row_item_message_conf_scheduled_in);
            sKeys.put("layout/row_item_message_conf_scheduled_out_0", LayoutIds.row_item_message_conf_scheduled_out);
            sKeys.put("layout/row_item_message_discount_0", LayoutIds.row_item_message_discount);
            sKeys.put("layout/row_item_message_doodle_in_0", LayoutIds.row_item_message_doodle_in);
            sKeys.put("layout/row_item_message_doodle_out_0", LayoutIds.row_item_message_doodle_out);
            sKeys.put("layout/row_item_message_family_apply_in_0", LayoutIds.row_item_message_family_apply_in);
            sKeys.put("layout/row_item_message_family_apply_out_0", LayoutIds.row_item_message_family_apply_out);
            sKeys.put("layout/row_item_message_gif_in_0", LayoutIds.row_item_message_gif_in);
            sKeys.put("layout/row_item_message_gif_out_0", LayoutIds.row_item_message_gif_out);
            sKeys.put("layout/row_item_message_group_invite_in_0", LayoutIds.row_item_message_group_invite_in);
            sKeys.put("layout/row_item_message_group_invite_out_0", LayoutIds.row_item_message_group_invite_out);
            sKeys.put("layout/row_item_message_guide_0", LayoutIds.row_item_message_guide);
            sKeys.put("layout/row_item_message_info_0", LayoutIds.row_item_message_info);
            sKeys.put("layout/row_item_message_kids_friend_control_0", LayoutIds.row_item_message_kids_friend_control);
            sKeys.put("layout/row_item_message_kids_parent_control_0", LayoutIds.row_item_message_kids_parent_control);
            sKeys.put("layout/row_item_message_link_in_0", LayoutIds.row_item_message_link_in);
            sKeys.put("layout/row_item_message_link_in_public_account_0", LayoutIds.row_item_message_link_in_public_account);
            sKeys.put("layout/row_item_message_link_out_0", LayoutIds.row_item_message_link_out);
            sKeys.put("layout/row_item_message_link_photo_0", LayoutIds.row_item_message_link_photo);
            sKeys.put("layout/row_item_message_live_location_in_0", LayoutIds.row_item_message_live_location_in);
            sKeys.put("layout/row_item_message_live_location_out_0", LayoutIds.row_item_message_live_location_out);
            sKeys.put("layout/row_item_message_location_in_0", LayoutIds.row_item_message_location_in);
            sKeys.put("layout/row_item_message_location_out_0", LayoutIds.row_item_message_location_out);
            sKeys.put("layout/row_item_message_movie_in_0", LayoutIds.row_item_message_movie_in);
            sKeys.put("layout/row_item_message_movie_out_0", LayoutIds.row_item_message_movie_out);
            sKeys.put("layout/row_item_message_name_card_in_0", LayoutIds.row_item_message_name_card_in);
            sKeys.put("layout/row_item_message_name_card_out_0", LayoutIds.row_item_message_name_card_out);
            sKeys.put("layout/row_item_message_photo_in_0", LayoutIds.row_item_message_photo_in);
            sKeys.put("layout/row_item_message_photo_out_0", LayoutIds.row_item_message_photo_out);
            sKeys.put("layout/row_item_message_sensitivity_0", LayoutIds.row_item_message_sensitivity);
            sKeys.put("layout/row_item_message_sticker_in_0", LayoutIds.row_item_message_sticker_in);
            sKeys.put("layout/row_item_message_sticker_out_0", LayoutIds.row_item_message_sticker_out);
            sKeys.put("layout/row_item_message_stranger_0", LayoutIds.row_item_message_stranger);
            sKeys.put("layout/row_item_message_text_in_0", LayoutIds.row_item_message_text_in);
            sKeys.put("layout/row_item_message_text_out_0", LayoutIds.row_item_message_text_out);
            sKeys.put("layout/row_item_message_voice_in_0", LayoutIds.row_item_message_voice_in);
            sKeys.put("layout/row_item_message_voice_out_0", LayoutIds.row_item_message_voice_out);
            sKeys.put("layout/row_item_new_chat_friends_section_empty_0", LayoutIds.row_item_new_chat_friends_section_empty);
            sKeys.put("layout/row_item_new_chat_groups_section_empty_0", LayoutIds.row_item_new_chat_groups_section_empty);
            sKeys.put("layout/row_item_popup_list_view_0", LayoutIds.row_item_popup_list_view);
            sKeys.put("layout/row_item_talkie_conversation_header_0", LayoutIds.row_item_talkie_conversation_header);
            sKeys.put("layout/row_item_talkie_relation_header_0", LayoutIds.row_item_talkie_relation_header);
            sKeys.put("layout/talkie_float_window_0", LayoutIds.talkie_float_window);
            sKeys.put("layout/view_add_friend_waiting_0", LayoutIds.view_add_friend_waiting);
            sKeys.put("layout/view_add_kid_confirm_0", LayoutIds.view_add_kid_confirm);
            sKeys.put("layout/view_chat_overlay_0", LayoutIds.view_chat_overlay);
            sKeys.put("layout/view_doodle_text_editor_0", LayoutIds.view_doodle_text_editor);
            // The last LayoutIds key, matching index 217 in layoutCodes.
            sKeys.put("layout/view_talkie_playing_notification_0", LayoutIds.view_talkie_playing_notification);
            // From here the ids come from R.layout, mirroring layoutCodes indices 218 through 311
            // in the same order. A new layout there needs its tag key added here with the same id.
            sKeys.put("layout/activity_jt_scan_qr_0", R.layout.activity_jt_scan_qr);
            sKeys.put("layout/activity_main_0", R.layout.activity_main);
            sKeys.put("layout/animation_0", R.layout.animation);
            sKeys.put("layout/avatar_item_0", R.layout.avatar_item);
            sKeys.put("layout/avatar_name3_0", R.layout.avatar_name3);
            sKeys.put("layout/avatar_row2_0", R.layout.avatar_row2);
            sKeys.put("layout/base_content_0", R.layout.base_content);
            sKeys.put("layout/base_image_0", R.layout.base_image);
            sKeys.put("layout/base_text_view_0", R.layout.base_text_view);
            sKeys.put("layout/bt_scan_device_0", R.layout.bt_scan_device);
            sKeys.put("layout/card_container_0", R.layout.card_container);
            sKeys.put("layout/card_info_0", R.layout.card_info);
            sKeys.put("layout/card_item_0", R.layout.card_item);
            sKeys.put("layout/card_item2_0", R.layout.card_item2);
            sKeys.put("layout/card_item3_0", R.layout.card_item3);
            sKeys.put("layout/card_layout_0", R.layout.card_layout);
            sKeys.put("layout/card_profile2_0", R.layout.card_profile2);
            sKeys.put("layout/chat_base_0", R.layout.chat_base);
            sKeys.put("layout/chat_detail_base_0", R.layout.chat_detail_base);
            sKeys.put("layout/chat_input_0", R.layout.chat_input);
            sKeys.put("layout/chat_item_base_0", R.layout.chat_item_base);
            sKeys.put("layout/chat_reply_panel_base_0", R.layout.chat_reply_panel_base);
            sKeys.put("layout/chat_reply_panel_compact_base_0", R.layout.chat_reply_panel_compact_base);
            sKeys.put("layout/contact_avatar_0", R.layout.contact_avatar);
            sKeys.put("layout/doodle_0", R.layout.doodle);
            sKeys.put("layout/doodle_layout_0", R.layout.doodle_layout);
            sKeys.put("layout/doodle_shape_menu_0", R.layout.doodle_shape_menu);
            sKeys.put("layout/empty_new_chat_friends_0", R.layout.empty_new_chat_friends);
            sKeys.put("layout/find_contacts_0", R.layout.find_contacts);
            sKeys.put("layout/flip_counter_0", R.layout.flip_counter);
            sKeys.put("layout/form_0", R.layout.form);
            sKeys.put("layout/fragment_chat_0", R.layout.fragment_chat);
            sKeys.put("layout/fragment_chat_support_0", R.layout.fragment_chat_support);
            // This key's id is R.layout.fragment_relation_details, which layoutCodes turns into
            // 251. That index's case builds InsetsFrameBinding.
            sKeys.put("layout/fragment_relation_details_0", R.layout.fragment_relation_details);
            sKeys.put("layout/gif_item_0", R.layout.gif_item);
            sKeys.put("layout/gif_item2_0", R.layout.gif_item2);
            sKeys.put("layout/im_video_0", R.layout.im_video);
            sKeys.put("layout/im_voice_item_0", R.layout.im_voice_item);
            sKeys.put("layout/image_mask_0", R.layout.image_mask);
            sKeys.put("layout/image_mask2_0", R.layout.image_mask2);
            sKeys.put("layout/image_row_0", R.layout.image_row);
            sKeys.put("layout/image_text2_0", R.layout.image_text2);
            // inset_frame_0 and insets_frame_0 are two keys with two ids. A typo that merged them
            // would send one layout's tag to the other's index.
            sKeys.put("layout/inset_frame_0", R.layout.inset_frame);
            sKeys.put("layout/insets_frame_0", R.layout.insets_frame);
            sKeys.put("layout/item2_0", R.layout.item2);
            sKeys.put("layout/item_card_0", R.layout.item_card);
            sKeys.put("layout/item_info_0", R.layout.item_info);
            sKeys.put("layout/jpres_nav_call_empty_view_0", R.layout.jpres_nav_call_empty_view);
            sKeys.put("layout/jt_group_member_list_header_item_0", R.layout.jt_group_member_list_header_item);
            sKeys.put("layout/jtim_layout_location_info_window_0", R.layout.jtim_layout_location_info_window);
            sKeys.put("layout/jtim_layout_location_loading_panel_0", R.layout.jtim_layout_location_loading_panel);
            sKeys.put("layout/jtim_layout_location_retry_panel_0", R.layout.jtim_layout_location_retry_panel);
            sKeys.put("layout/kids_friend_0", R.layout.kids_friend);
            sKeys.put("layout/layout_theme_guide_content_0", R.layout.layout_theme_guide_content);
            sKeys.put("layout/linked_text_0", R.layout.linked_text);
            sKeys.put("layout/linked_text2_0", R.layout.linked_text2);
            sKeys.put("layout/lottie_binding2_0", R.layout.lottie_binding2);
            sKeys.put("layout/lottie_empty_0", R.layout.lottie_empty);
            sKeys.put("layout/lottie_path_0", R.layout.lottie_path);
            sKeys.put("layout/moment_detail_empty_0", R.layout.moment_detail_empty);
            sKeys.put("layout/moment_detail_fragment_0", R.layout.moment_detail_fragment);
            sKeys.put("layout/moment_detail_load_failed_0", R.layout.moment_detail_load_failed);
            sKeys.put("layout/nav_0", R.layout.nav);
            sKeys.put("layout/no_scroll_list_0", R.layout.no_scroll_list);
            sKeys.put("layout/not_found_empty_layout_0", R.layout.not_found_empty_layout);
            sKeys.put("layout/offline_empty_layout_0", R.layout.offline_empty_layout);
            sKeys.put("layout/out_call_footer_0", R.layout.out_call_footer);
            sKeys.put("layout/participant_menu_header_0", R.layout.participant_menu_header);
            sKeys.put("layout/photo_progress_0", R.layout.photo_progress);
            sKeys.put("layout/profile_0", R.layout.profile);
            sKeys.put("layout/search_friends_layout_0", R.layout.search_friends_layout);
            sKeys.put("layout/second_phone_sms_header_0", R.layout.second_phone_sms_header);
            sKeys.put("layout/sign_up_activity_layout_0", R.layout.sign_up_activity_layout);
            sKeys.put("layout/single_text_0", R.layout.single_text);
            sKeys.put("layout/stats_card_0", R.layout.stats_card);
            sKeys.put("layout/text_binding3_0", R.layout.text_binding3);
            sKeys.put("layout/text_pair_0", R.layout.text_pair);
            sKeys.put("layout/text_pair2_0", R.layout.text_pair2);
            sKeys.put("layout/text_pair4_0", R.layout.text_pair4);
            sKeys.put("layout/title_content_0", R.layout.title_content);
            sKeys.put("layout/toolbar_0", R.layout.toolbar);
            sKeys.put("layout/two_image_0", R.layout.two_image);
            sKeys.put("layout/video_layout_0", R.layout.video_layout);
            sKeys.put("layout/view_avatar_0", R.layout.view_avatar);
            sKeys.put("layout/view_live_location_focus_0", R.layout.view_live_location_focus);
            sKeys.put("layout/view_sp_empty_0", R.layout.view_sp_empty);
            sKeys.put("layout/voice_view_0", R.layout.voice_view);
            sKeys.put("layout/wrap_list_layout_0", R.layout.wrap_list_layout);
            sKeys.put("layout/chat_background_layout_0", R.layout.chat_background_layout);
            sKeys.put("layout/jt_fragment_group_member_list_0", R.layout.jt_fragment_group_member_list);
            sKeys.put("layout/refresh_list_0", R.layout.refresh_list);
            sKeys.put("layout/toolbar_layout_0", R.layout.toolbar_layout);
            sKeys.put("layout/pick_id_fragment_layout_0", R.layout.pick_id_fragment_layout);
            // The last key, layout/c3_0, whose id layoutCodes maps to 311, the highest index.
            sKeys.put("layout/c3_0", R.layout.c3);
        }
    }
}
