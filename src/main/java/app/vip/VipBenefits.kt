/*
 * Builds the benefit catalogs for the paid plans and offers helpers to prune and refresh them.
 * getDefaultBenefits returns a Premium and a Family PlanGroup with four benefit groups each.
 * getFamilyBenefits returns a single Family PlanGroup with three groups plus banners. Both
 * builders finish by calling removeBenefitOfType, which drops rows that a configuration or device
 * check switches off. Login, VIP and group state used in the rows is read while a list is built,
 * so a caller must rebuild the list to see changed state; expireText and bannerList instead read
 * their state on every call.
 */
package app.vip

import account.store.AppSettings
import android.content.Context
import app.util2.LiveLocationConfig
import util.isManufacturerAllowed
import app.group2.GroupSync
import app.message.MainRealmHolder
import app.profile.ProfileHelper
import app.res.ColorIds
import app.res.DrawableIds
import app.res.PluralIds
import app.res.StringIds
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.vip.JTVipBenefitDetailDialogInfo
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date
import io.reactivex.rxjava3.core.Observable

/**
 * Keeps no fields of its own. Every call to either builder creates new lists and new row objects
 * through mutableListOf and listOf. A removal made by removeBenefitOfType on one result therefore
 * leaves the lists already handed to other callers unchanged.
 */
object VipBenefits {

    @JvmStatic
    fun getDefaultBenefits() = mutableListOf<PlanGroup>().apply {
        // Premium's family-features group has six rows, each pairing a list title and summary with
        // the detail-dialog info built just above it. The title and summary ids kept in locals are
        // used both in the dialog info and on the row, so the list and the dialog stay in step.
        val planGroup0Benefits = run {
            val callInTitle = StringIds.premiumAccountsTitle
            val callInDescription = StringIds.premiumAccountsSummary
            // The fifth argument comes from isPremiumUser(), evaluated once while this list is
            // built. A user whose status changes later sees the old value until the list is
            // rebuilt. The Family copy of this row below uses a narrower login-and-VIP check with
            // no self-group lookup.
            val callInInfo = JTVipBenefitDetailDialogInfo(
                2,
                DrawableIds.premiumAccountsIcon,
                callInTitle,
                StringIds.premiumAccountsDetail,
                isPremiumUser(),
                DrawableIds.premiumAccountsImage,
                StringIds.premiumAccountsAction,
                true,
                topic = "https://vendor.example/app/get-up-to-6-premium-accounts/"
            )
            // The parent-account info built next passes -1 where the rows above pass an icon
            // drawable. After the eight leading arguments it adds a video link and a cover
            // drawable. Its fifth argument requires both a logged-in user and active VIP, read at
            // build time.
            val parentMonitorTitle = StringIds.parentAccountTitle
            // The four infos after the parent-account one (kids friends, sensitive content, live
            // location, parent phone) pass false, 0, 0, false in the middle slots, then a video
            // link and a cover. The live-location one carries 20, the value removeBenefitOfType
            // drops when LiveLocationConfig is off.
            val parentMonitorDescription = StringIds.parentAccountSummary
            // parent-account
            val parentMonitorInfo = JTVipBenefitDetailDialogInfo(
                1,
                -1,
                parentMonitorTitle,
                StringIds.parentAccountDetail,
                AppSettings.getLoggedUser().isNotEmpty()&&ProfileHelper.isVipActive(),
                DrawableIds.parentAccountImage,
                StringIds.parentAccountAction,
                true,
                "https://vendor.example/wp-content/uploads/2025/04/parent-account-v2.mp4",
                DrawableIds.parentAccountVideoCover,
                topic = "https://vendor.example/app/add-a-parent-account/"
            )
            //kids-friends-management
            val kidsFriendsManagementInfo = JTVipBenefitDetailDialogInfo(
                21,
                -1,
                StringIds.kidsFriendsTitle,
                StringIds.kidsFriendsDetail,
                false,
                0,
                0,
                false,
                "https://vendor.example/wp-content/uploads/2025/04/kids-friends-management-v2.mp4",
                DrawableIds.kidsFriendsVideoCover,
                topic = "https://vendor.example/app/manage-kids-friend-requests/"
            )
            //Make Sensitive Content Control
            val sensitiveContentControlInfo = JTVipBenefitDetailDialogInfo(
                19,
                -1,
                StringIds.sensitiveContentTitle,
                StringIds.sensitiveContentDetail,
                false,
                0,
                0,
                false,
                "https://vendor.example/wp-content/uploads/2025/04/sensitive-content-control-v2.mp4",
                DrawableIds.sensitiveContentVideoCover,
                topic = "https://vendor.example/app/make-sensitive-content-control/"
            )
//live location
            val liveLocationInfo = JTVipBenefitDetailDialogInfo(
                20,
                -1,
                StringIds.liveLocationTitle,
                StringIds.liveLocationDetail,
                false,
                0,
                0,
                false,
                "https://vendor.example/wp-content/uploads/2025/04/live-location-v2.mp4",
                DrawableIds.liveLocationVideoCover,
                topic = "https://vendor.example/app/share-live-location/"
            )

//parent-phone
            val parentPhoneInfo = JTVipBenefitDetailDialogInfo(
                14,
                -1,
                StringIds.parentPhoneTitle,
                StringIds.parentPhoneDetail,
                false,
                0,
                0,
                false,
                "https://vendor.example/wp-content/uploads/2025/04/parent-phone-v2.mp4",
                DrawableIds.parentPhoneVideoCover,
                topic = "https://vendor.example/app/connect-to-parent-phone/"
            )

            // The rows are kept in this list order. Removing the live-location row later shifts
            // the parent-phone row up by one. All six rows use premiumFamilyBenefitIcon, while the
            // other three Premium groups use premiumBenefitIcon.
            VipBenefitGroupInfo(
                StringIds.familyFeaturesGroupTitle,
                backgroundRes = DrawableIds.benefitGroupBackground,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(
                        DrawableIds.premiumFamilyBenefitIcon,
                        callInTitle,
                        callInDescription,
                        callInInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumFamilyBenefitIcon,
                        parentMonitorTitle,
                        parentMonitorDescription,
                        parentMonitorInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumFamilyBenefitIcon,
                        StringIds.kidsFriendsTitle,
                        StringIds.kidsFriendsSummary,
                        kidsFriendsManagementInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumFamilyBenefitIcon,
                        StringIds.sensitiveContentTitle,
                        StringIds.sensitiveContentSummary,
                        sensitiveContentControlInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumFamilyBenefitIcon,
                        StringIds.liveLocationTitle,
                        StringIds.liveLocationSummary,
                        liveLocationInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumFamilyBenefitIcon,
                        StringIds.parentPhoneTitle,
                        StringIds.parentPhoneSummary,
                        parentPhoneInfo
                    )
                )
            )
        }

        // Premium's experience group has six rows. Each row passes its dialog info by name as
        // detailInfo and skips detailTitle, so that parameter keeps its default and the row
        // carries only a title.
        val planGroup1Benefits = run {
            val adFreeTitle = StringIds.adFreeTitle
            // Gives only the four leading arguments and a topic link, and the remaining parameters
            // take their defaults. phoneCallInfo below instead fills all eight leading slots,
            // including an image and an action string id.
            val adFreeInfo = JTVipBenefitDetailDialogInfo(
                3, DrawableIds.adFreeIcon, adFreeTitle, StringIds.adFreeDetail,
                topic = "https://vendor.example/app/turn-off-ads/"
            )
            // Passes true as the fifth argument unconditionally, while the family-features rows
            // compute that slot from login and VIP state.
            val phoneCallInfo = JTVipBenefitDetailDialogInfo(
                8,
                DrawableIds.phoneCallIcon,
                StringIds.phoneCallTitle,
                StringIds.phoneCallDetail,
                true,
                DrawableIds.phoneCallImage,
                StringIds.phoneCallAction,
                true,
                topic = "https://vendor.example/app/connect-to-phone/"
            )
            // The dialog title is videoLengthDetailTitle, but the row built below shows
            // videoLengthTitle, so the list and the dialog can word this benefit differently.
            val videoLengthInfo = JTVipBenefitDetailDialogInfo(
                4,
                DrawableIds.videoLengthIcon,
                StringIds.videoLengthDetailTitle,
                StringIds.videoLengthDetail,
                topic = "https://vendor.example/app/share-videos-without-length-limit/"
            )
            // Uses the same short form as adFreeInfo. The one title id fasterLoadingTitle serves
            // both the dialog and the row.
            val fasterLoadingInfo = JTVipBenefitDetailDialogInfo(
                5,
                DrawableIds.fasterLoadingIcon,
                StringIds.fasterLoadingTitle,
                StringIds.fasterLoadingDetail,
                topic = "https://vendor.example/app/speed-up-photos-videos-loading/"
            )
            // Uses the full form like phoneCallInfo, with a true fifth argument, an image and an
            // action id. The row reuses hdCallTitle as its list title.
            val callQualityInfo = JTVipBenefitDetailDialogInfo(
                6,
                DrawableIds.hdCallIcon,
                StringIds.hdCallTitle,
                StringIds.hdCallDetail,
                true,
                DrawableIds.hdCallImage,
                StringIds.hdCallAction,
                true,
                topic = "https://vendor.example/app/enjoy-hd-voice-video-calls/"
            )
            // Splits titles the same way as video length: the dialog uses groupCallDetailTitle and
            // the row uses groupCallTitle.
            val groupCallInfo = JTVipBenefitDetailDialogInfo(
                7,
                DrawableIds.groupCallIcon,
                StringIds.groupCallDetailTitle,
                StringIds.groupCallDetail,
                topic = "https://vendor.example/app/make-meetings-with-up-to-50-people/"
            )
            // The six rows all use premiumBenefitIcon and the shared group background. This group
            // holds neither type 17 nor type 20, so neither removal check changes it.
            VipBenefitGroupInfo(
                StringIds.experienceGroupTitle,
                backgroundRes = DrawableIds.benefitGroupBackground,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, adFreeTitle, detailInfo = adFreeInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, StringIds.phoneCallTitle, detailInfo = phoneCallInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, StringIds.videoLengthTitle, detailInfo = videoLengthInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, StringIds.fasterLoadingTitle, detailInfo = fasterLoadingInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, StringIds.hdCallTitle, detailInfo = callQualityInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, StringIds.groupCallTitle, detailInfo = groupCallInfo)
                )
            )
        }

        // Premium's entertainment group has four rows. The three rows after the memories row set
        // detailTitle to a summary id, while the memories row leaves it at its default.
        val planGroup2Benefits = run {
            val unlimitedMediaTitle = StringIds.memoriesTitle
            // Uses the full form with a true fifth argument, an image and an action id.
            // memoriesTitle is used both as the dialog title and, through unmediaTitle's local, as
            // the row title.
            val unlimitedMediaInfo =
                JTVipBenefitDetailDialogInfo(
                    18,
                    DrawableIds.memoriesIcon,
                    StringIds.memoriesTitle,
                    StringIds.memoriesDetail,
                    true,
                    DrawableIds.memoriesImage,
                    StringIds.memoriesAction,
                    true,
                    topic = "https://vendor.example/app/save-share-your-memories/"
                )
            val recordCallTitle = StringIds.callRecordingTitle
            // Uses the short form. Its row below names detailTitle and then passes this info by
            // position after it. Kotlin accepts that mix because the named argument sits in its
            // own parameter position.
            val recordCallInfo =
                JTVipBenefitDetailDialogInfo(
                    9,
                    DrawableIds.callRecordingIcon,
                    StringIds.callRecordingTitle,
                    StringIds.callRecordingDetail,
                    topic = "https://vendor.example/app/voice-video-calls-recordings/"
                )
            val gameTitle = StringIds.gamesTitle
            // Uses the short form, with gamesTitle serving as both the dialog title and the row
            // title.
            val gameInfo =
                JTVipBenefitDetailDialogInfo(
                    10,
                    DrawableIds.gamesIcon,
                    StringIds.gamesTitle,
                    StringIds.gamesDetail,
                    topic = "https://vendor.example/app/enjoy-all-games-in-calls/"
                )
            val stickerTitle = StringIds.stickersTitle
            // The dialog title stickersDetailTitle differs from the row's stickersTitle. It uses
            // the full form with an image and an action id.
            val stickerInfo =
                JTVipBenefitDetailDialogInfo(
                    11,
                    DrawableIds.stickersIcon,
                    StringIds.stickersDetailTitle,
                    StringIds.stickersDetail,
                    true,
                    DrawableIds.stickersImage,
                    StringIds.stickersAction,
                    true,
                    topic = "https://vendor.example/app/use-all-exclusive-stickers/"
                )
            // Takes the same background as the other Premium groups, and its rows use
            // premiumBenefitIcon.
            VipBenefitGroupInfo(
                StringIds.entertainmentGroupTitle,
                backgroundRes = DrawableIds.benefitGroupBackground,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(
                        DrawableIds.premiumBenefitIcon,
                        unlimitedMediaTitle,
                        detailInfo = unlimitedMediaInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumBenefitIcon,
                        recordCallTitle,
                        detailTitle = StringIds.callRecordingSummary,
                        recordCallInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumBenefitIcon,
                        gameTitle,
                        detailTitle = StringIds.gamesSummary,
                        gameInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.premiumBenefitIcon,
                        stickerTitle,
                        detailTitle = StringIds.stickersSummary,
                        stickerInfo
                    )
                )
            )
        }

        // Premium's personalization group. It holds the type-17 row, so it can shrink from four
        // rows to three when isManufacturerAllowed is false.
        val planGroup3Benefits = run {
            val iconTitle = StringIds.appIconsTitle
            // 17 is the value passed to removeBenefitOfType at the end of this method. When the
            // manufacturer check fails, this row is dropped from the Premium plan and from the
            // Family copy alike.
            val iconInfo =
                JTVipBenefitDetailDialogInfo(
                    17,
                    DrawableIds.appIconsIcon,
                    StringIds.appIconsDetailTitle,
                    StringIds.appIconsDetail,
                    true,
                    DrawableIds.appIconsImage,
                    StringIds.appIconsAction,
                    true,
                    topic = "https://vendor.example/app/use-all-exclusively-customized-lcons/"
                )
            val badgeTitle = StringIds.badgeTitle
            // Uses the short form with no image or action id, unlike the icons, themes and
            // ringtones infos beside it.
            val badgeInfo =
                JTVipBenefitDetailDialogInfo(
                    16,
                    DrawableIds.badgeIcon,
                    StringIds.badgeTitle,
                    StringIds.badgeDetail,
                    topic = "https://vendor.example/app/get-premium-badge/"
                )
            val themeTitle = StringIds.themesTitle
            // Two string ids share one line here, but they are still the third and fourth
            // positional arguments: the dialog title, then the detail.
            val themeInfo =
                JTVipBenefitDetailDialogInfo(
                    12,
                    DrawableIds.themesIcon,
                    StringIds.themesDetailTitle, StringIds.themesDetail,
                    true,
                    DrawableIds.themesImage,
                    StringIds.themesAction,
                    true,
                    topic = "https://vendor.example/app/use-all-exclusively-designed-themes/"
                )
            val ringtoneTitle = StringIds.ringtonesTitle
            // Uses the full form with an image and an action id. The dialog title is
            // ringtonesDetailTitle, while the row shows ringtonesTitle.
            val ringtoneInfo =
                JTVipBenefitDetailDialogInfo(
                    13,
                    DrawableIds.ringtonesIcon,
                    StringIds.ringtonesDetailTitle,
                    StringIds.ringtonesDetail,
                    true,
                    DrawableIds.ringtonesImage,
                    StringIds.ringtonesAction,
                    true,
                    topic = "https://vendor.example/app/use-all-exclusively-songful-ringtones/"
                )
            // Row order is icons, badge, themes, ringtones. Removing the icons row leaves badge
            // first in the list.
            VipBenefitGroupInfo(
                StringIds.personalizationGroupTitle,
                backgroundRes = DrawableIds.benefitGroupBackground,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, iconTitle, detailInfo = iconInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, badgeTitle, detailInfo = badgeInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, themeTitle, detailInfo = themeInfo),
                    BenefitDetailInfo(DrawableIds.premiumBenefitIcon, ringtoneTitle, detailInfo = ringtoneInfo)
                )
            )
        }
        /**
         * Plan
         */
        add(object : PlanGroup(
            VipType.Premium.id, DrawableIds.premiumPlanHeader, DrawableIds.premiumPlanLogo, android.R.color.white, ColorIds.planAccentColor,
            StringIds.premiumPlanName, ColorIds.premiumPlanHighlightColor, listOf(
                planGroup0Benefits,
                planGroup1Benefits,
                planGroup2Benefits,
                planGroup3Benefits
            )
        ) {
            // Returns text, not a color. getQuantityString uses quantity 1 to pick the plural form
            // of PluralIds.memberCount and passes 1 again as the format argument, so the result is
            // the one-member wording.
            override fun getBgColorStr(context: Context): String = context.resources.getQuantityString(PluralIds.memberCount, 1, 1)
            // Reads its state on every call rather than at build time, so the date follows the
            // current login. Logged out, it returns null and no expiry text is produced.
            override fun expireText(context: Context): String? {
                if (AppSettings.getLoggedUser().isEmpty()) {
                    return null
                }
                // premiumDue goes straight into Date(long), so it is treated as milliseconds since
                // the epoch.
                val due = JTProfileManager.getInstance().premiumDue
                // Both conditions must hold. A due of zero or below returns null even when
                // PremiumVipState is active, and an inactive state returns null even with a
                // positive due.
                if (due > 0 && PremiumVipState.isActive()) {
                    // A new formatter is made on each call. getDateInstance uses the default style
                    // and the default locale, so the text follows the device's language settings.
                    var dateFormat = DateFormat.getDateInstance()

                    // The formatted date fills the single format argument of planExpireDate.
                    return context.getString(
                        StringIds.planExpireDate
                        ,

                        dateFormat.format(
                            Date(due)

                        )
                    )


                }
                // Reached when a user is logged in but the due value or the Premium state does not
                // qualify.
                return null
            }
        })
        // The Family plan in the default list. Its benefit groups are built by the run block
        // passed as the last constructor argument. They repeat the Premium groups, but every row
        // uses familyBenefitIcon.
        add(object : PlanGroup(
            VipType.Family.id, DrawableIds.familyPlanHeader, DrawableIds.familyPlanLogo, ColorIds.familyPlanBackgroundColor, ColorIds.planAccentColor, StringIds.familyPlanName,
            ColorIds.familyPlanHighlightColor, run {
                // Holds the same six rows as Premium group 0, with familyBenefitIcon on every row.
                val planGroup0Benefits_ = run {
                    val callInTitle = StringIds.premiumAccountsTitle
                    val callInDescription = StringIds.premiumAccountsSummary
                    // Unlike the Premium copy, the fifth argument here needs a logged-in user and
                    // active VIP and skips isPremiumUser's self-group lookup. For example, a
                    // logged-in user who is not VIP but has a self group gets true in the Premium
                    // row and false here.
                    val callInInfo = JTVipBenefitDetailDialogInfo(
                        2,
                        DrawableIds.premiumAccountsIcon,
                        callInTitle,
                        StringIds.premiumAccountsDetail,
                        AppSettings.getLoggedUser().isNotEmpty() && ProfileHelper.isVipActive(),
                        DrawableIds.premiumAccountsImage,
                        StringIds.premiumAccountsAction,
                        true,
                        topic = "https://vendor.example/app/get-up-to-6-premium-accounts/"
                    )
                    val parentMonitorTitle = StringIds.parentAccountTitle
                    val parentMonitorDescription = StringIds.parentAccountSummary
                    // Matches the Premium parent-account info, including the login-and-VIP check
                    // taken at build time.
                    val parentMonitorInfo = JTVipBenefitDetailDialogInfo(
                        1,
                        -1,
                        parentMonitorTitle,
                        StringIds.parentAccountDetail,
                        AppSettings.getLoggedUser().isNotEmpty() && ProfileHelper.isVipActive(),
                        DrawableIds.parentAccountImage,
                        StringIds.parentAccountAction,
                        true,
                        "https://vendor.example/wp-content/uploads/2025/04/parent-account-v2.mp4",
                        DrawableIds.parentAccountVideoCover,
                        topic = "https://vendor.example/app/add-a-parent-account/"
                    )

                    // Uses the same false, 0, 0, false middle values and video cover as the
                    // Premium kids-friends info.
                    val kidsFriendsManagementInfo = JTVipBenefitDetailDialogInfo(
                        21,
                        -1,
                        StringIds.kidsFriendsTitle,
                        StringIds.kidsFriendsDetail,
                        false,
                        0,
                        0,
                        false,
                        "https://vendor.example/wp-content/uploads/2025/04/kids-friends-management-v2.mp4",
                        DrawableIds.kidsFriendsVideoCover,
                        topic = "https://vendor.example/app/manage-kids-friend-requests/"
                    )
                    val sensitiveContentControlInfo = JTVipBenefitDetailDialogInfo(
                        19,
                        -1,
                        StringIds.sensitiveContentTitle,
                        StringIds.sensitiveContentDetail,
                        false,
                        0,
                        0,
                        false,
                        "https://vendor.example/wp-content/uploads/2025/04/sensitive-content-control-v2.mp4",
                        DrawableIds.sensitiveContentVideoCover,
                        topic = "https://vendor.example/app/make-sensitive-content-control/"
                    )
                    // Carries 20 here as well, so the live-location check removes this row as well
                    // as the Premium one. The removal stops at the first match in each plan, and
                    // each plan holds one type-20 row.
                    val liveLocationInfo = JTVipBenefitDetailDialogInfo(
                        20,
                        -1,
                        StringIds.liveLocationTitle,
                        StringIds.liveLocationDetail,
                        false,
                        0,
                        0,
                        false,
                        "https://vendor.example/wp-content/uploads/2025/04/live-location-v2.mp4",
                        DrawableIds.liveLocationVideoCover,
                        topic = "https://vendor.example/app/share-live-location/"
                    )

                    // Stays last in the group, and moves up one place when the live-location row
                    // above it is removed.
                    val parentPhoneInfo = JTVipBenefitDetailDialogInfo(
                        14,
                        -1,
                        StringIds.parentPhoneTitle,
                        StringIds.parentPhoneDetail,
                        false,
                        0,
                        0,
                        false,
                        "https://vendor.example/wp-content/uploads/2025/04/parent-phone-v2.mp4",
                        DrawableIds.parentPhoneVideoCover,
                        topic = "https://vendor.example/app/connect-to-parent-phone/"
                    )

                    // Uses the same group title and background as Premium group 0; only the row
                    // icon differs.
                    VipBenefitGroupInfo(
                        StringIds.familyFeaturesGroupTitle,
                        backgroundRes = DrawableIds.benefitGroupBackground,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                callInTitle,
                                callInDescription,
                                callInInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                parentMonitorTitle,
                                parentMonitorDescription,
                                parentMonitorInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.kidsFriendsTitle,
                                StringIds.kidsFriendsSummary,
                                kidsFriendsManagementInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.sensitiveContentTitle,
                                StringIds.sensitiveContentSummary,
                                sensitiveContentControlInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.liveLocationTitle,
                                StringIds.liveLocationSummary,
                                liveLocationInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.parentPhoneTitle,
                                StringIds.parentPhoneSummary,
                                parentPhoneInfo
                            )
                        )
                    )
                }

                // The Family copy of the experience group: the same six infos in the same order,
                // with familyBenefitIcon on every row.
                val planGroup1Benefits_ = run {
                    val adFreeTitle = StringIds.adFreeTitle
                    val adFreeInfo = JTVipBenefitDetailDialogInfo(
                        3, DrawableIds.adFreeIcon, adFreeTitle, StringIds.adFreeDetail,
                        topic = "https://vendor.example/app/turn-off-ads/"
                    )
                    val phoneCallInfo = JTVipBenefitDetailDialogInfo(
                        8,
                        DrawableIds.phoneCallIcon,
                        StringIds.phoneCallTitle,
                        StringIds.phoneCallDetail,
                        true,
                        DrawableIds.phoneCallImage,
                        StringIds.phoneCallAction,
                        true,
                        topic = "https://vendor.example/app/connect-to-phone/"
                    )
                    // Same as the Premium video-length info: the dialog uses
                    // videoLengthDetailTitle, while the row below uses videoLengthTitle.
                    val videoLengthInfo = JTVipBenefitDetailDialogInfo(
                        4,
                        DrawableIds.videoLengthIcon,
                        StringIds.videoLengthDetailTitle,
                        StringIds.videoLengthDetail,
                        topic = "https://vendor.example/app/share-videos-without-length-limit/"
                    )

                    val fasterLoadingInfo = JTVipBenefitDetailDialogInfo(
                        5,
                        DrawableIds.fasterLoadingIcon,
                        StringIds.fasterLoadingTitle,
                        StringIds.fasterLoadingDetail,
                        topic = "https://vendor.example/app/speed-up-photos-videos-loading/"
                    )
                    val callQualityInfo = JTVipBenefitDetailDialogInfo(
                        6,
                        DrawableIds.hdCallIcon,
                        StringIds.hdCallTitle,
                        StringIds.hdCallDetail,
                        true,
                        DrawableIds.hdCallImage,
                        StringIds.hdCallAction,
                        true,
                        topic = "https://vendor.example/app/enjoy-hd-voice-video-calls/"
                    )
                    val groupCallInfo = JTVipBenefitDetailDialogInfo(
                        7,
                        DrawableIds.groupCallIcon,
                        StringIds.groupCallDetailTitle,
                        StringIds.groupCallDetail,
                        topic = "https://vendor.example/app/make-meetings-with-up-to-50-people/"
                    )
                    // None of these rows sets detailTitle, and none carries type 17 or 20, so the
                    // removals at the end leave this group whole.
                    VipBenefitGroupInfo(
                        StringIds.experienceGroupTitle,
                        backgroundRes = DrawableIds.benefitGroupBackground,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                adFreeTitle,
                                detailInfo = adFreeInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.phoneCallTitle,
                                detailInfo = phoneCallInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.videoLengthTitle,
                                detailInfo = videoLengthInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.fasterLoadingTitle,
                                detailInfo = fasterLoadingInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.hdCallTitle,
                                detailInfo = callQualityInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                StringIds.groupCallTitle,
                                detailInfo = groupCallInfo
                            )
                        )
                    )
                }

                // The Family copy of the entertainment group. Three of its four rows add a summary
                // as detailTitle, the same as in Premium.
                val planGroup2Benefits_ = run {
                    val unlimitedMediaTitle = StringIds.memoriesTitle
                    val unlimitedMediaInfo =
                        JTVipBenefitDetailDialogInfo(
                            18,
                            DrawableIds.memoriesIcon,
                            StringIds.memoriesTitle,
                            StringIds.memoriesDetail,
                            true,
                            DrawableIds.memoriesImage,
                            StringIds.memoriesAction,
                            true,
                            topic = "https://vendor.example/app/save-share-your-memories/"
                        )
                    val recordCallTitle = StringIds.callRecordingTitle
                    val recordCallInfo =
                        JTVipBenefitDetailDialogInfo(
                            9,
                            DrawableIds.callRecordingIcon,
                            StringIds.callRecordingTitle,
                            StringIds.callRecordingDetail,
                            topic = "https://vendor.example/app/voice-video-calls-recordings/"
                        )
                    val gameTitle = StringIds.gamesTitle
                    val gameInfo =
                        JTVipBenefitDetailDialogInfo(
                            10,
                            DrawableIds.gamesIcon,
                            StringIds.gamesTitle,
                            StringIds.gamesDetail,
                            topic = "https://vendor.example/app/enjoy-all-games-in-calls/"
                        )
                    val stickerTitle = StringIds.stickersTitle
                    val stickerInfo =
                        JTVipBenefitDetailDialogInfo(
                            11,
                            DrawableIds.stickersIcon,
                            StringIds.stickersDetailTitle,
                            StringIds.stickersDetail,
                            true,
                            DrawableIds.stickersImage,
                            StringIds.stickersAction,
                            true,
                            topic = "https://vendor.example/app/use-all-exclusive-stickers/"
                        )
                    VipBenefitGroupInfo(
                        StringIds.entertainmentGroupTitle,
                        backgroundRes = DrawableIds.benefitGroupBackground,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                unlimitedMediaTitle,
                                detailInfo = unlimitedMediaInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                recordCallTitle,
                                detailTitle = StringIds.callRecordingSummary,
                                recordCallInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                gameTitle,
                                detailTitle = StringIds.gamesSummary,
                                gameInfo
                            ),
                            BenefitDetailInfo(
                                DrawableIds.familyBenefitIcon,
                                stickerTitle,
                                detailTitle = StringIds.stickersSummary,
                                stickerInfo
                            )
                        )
                    )
                }

                // The Family copy of the personalization group. It holds this plan's only type-17
                // row.
                val planGroup3Benefits_ = run {
                    val iconTitle = StringIds.appIconsTitle
                    // The second type-17 info in this method. removeBenefitOfType removes this row
                    // independently of the Premium one, because it restarts its search for each
                    // plan.
                    val iconInfo =
                        JTVipBenefitDetailDialogInfo(
                            17,
                            DrawableIds.appIconsIcon,
                            StringIds.appIconsDetailTitle,
                            StringIds.appIconsDetail,
                            true,
                            DrawableIds.appIconsImage,
                            StringIds.appIconsAction,
                            true,
                            topic = "https://vendor.example/app/use-all-exclusively-customized-lcons/"
                        )
                    val badgeTitle = StringIds.badgeTitle
                    val badgeInfo =
                        JTVipBenefitDetailDialogInfo(
                            16,
                            DrawableIds.badgeIcon,
                            StringIds.badgeTitle,
                            StringIds.badgeDetail,
                            topic = "https://vendor.example/app/get-premium-badge/"
                        )
                    val themeTitle = StringIds.themesTitle
                    val themeInfo =
                        JTVipBenefitDetailDialogInfo(
                            12,
                            DrawableIds.themesIcon,
                            StringIds.themesDetailTitle, StringIds.themesDetail,
                            true,
                            DrawableIds.themesImage,
                            StringIds.themesAction,
                            true,
                            topic = "https://vendor.example/app/use-all-exclusively-designed-themes/"
                        )
                    val ringtoneTitle = StringIds.ringtonesTitle
                    val ringtoneInfo =
                        JTVipBenefitDetailDialogInfo(
                            13,
                            DrawableIds.ringtonesIcon,
                            StringIds.ringtonesDetailTitle,
                            StringIds.ringtonesDetail,
                            true,
                            DrawableIds.ringtonesImage,
                            StringIds.ringtonesAction,
                            true,
                            topic = "https://vendor.example/app/use-all-exclusively-songful-ringtones/"
                        )
                    // Icons, badge, themes, ringtones, in the same order as the Premium group.
                    VipBenefitGroupInfo(
                        StringIds.personalizationGroupTitle,
                        backgroundRes = DrawableIds.benefitGroupBackground,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(DrawableIds.familyBenefitIcon, iconTitle, detailInfo = iconInfo),
                            BenefitDetailInfo(DrawableIds.familyBenefitIcon, badgeTitle, detailInfo = badgeInfo),
                            BenefitDetailInfo(DrawableIds.familyBenefitIcon, themeTitle, detailInfo = themeInfo),
                            BenefitDetailInfo(DrawableIds.familyBenefitIcon, ringtoneTitle, detailInfo = ringtoneInfo)
                        )
                    )
                }
                // The four groups are returned from the run block in the same order as the Premium
                // plan's list, so index n names the same group in both plans.
                listOf(
                    planGroup0Benefits_,
                    planGroup1Benefits_,
                    planGroup2Benefits_,
                    planGroup3Benefits_
                )

            }


        ) {
            // Quantity 6 selects the plural form and 6 also fills the placeholder, so the result
            // is the six-member wording.
            override fun getBgColorStr(context: Context): String = context.resources.getQuantityString(PluralIds.memberCount, 6, 6)
            // Reads fresh state on each call, like the Premium version, and returns null when no
            // user is logged in.
            override fun expireText(context: Context): String? {
                if (AppSettings.getLoggedUser().isEmpty()) {
                    return null
                }
                // Reads myFamilyDue instead of premiumDue and checks ProfileHelper.isVipActive
                // instead of PremiumVipState. The two plans can therefore disagree about whether a
                // date is shown.
                val myFamilyDue = JTProfileManager.getInstance().myFamilyDue
                if (myFamilyDue > 0 && ProfileHelper.isVipActive()) {

                    // Formats myFamilyDue as epoch milliseconds with the default-locale date style
                    // and fills planExpireDate's format argument.
                    return context.getString(
                        StringIds.planExpireDate,
                        DateFormat.getDateInstance().format(Date(myFamilyDue))
                    )


                }
                // Returned when the due is zero or less or VIP is not active.
                return null
            }
        })
        // live location benefit
        if (!LiveLocationConfig.isEnabled()) {
            // Runs only after both plans are added, so one call prunes both. Each plan loses its
            // single type-20 row, and its parent-phone row moves up.
            removeBenefitOfType(this, 20)
        }

        // customized icons benefit
        if(!isManufacturerAllowed()) {
            // Removes the type-17 icons row from each plan when the manufacturer check fails,
            // leaving three personalization rows per plan.
            removeBenefitOfType(this, 17)
        }
    }

    /**
     * Returns a one-plan list for the Family plan alone. It has three benefit groups and no
     * family-features group, which is offered through bannerList instead, and it overrides the
     * header and cover images. Only type 17 is pruned at the end; live location is handled inside
     * bannerList.
     */
    @JvmStatic
    fun getFamilyBenefits() = mutableListOf<PlanGroup>().apply {
        // The experience group here matches the default lists' experience group, except that its
        // background is left at the default.
        val planGroup0Benefits = run {
            val adFreeTitle = StringIds.adFreeTitle
            // Short form: four leading arguments and a topic, with the remaining slots defaulted.
            val adFreeInfo = JTVipBenefitDetailDialogInfo(
                3,
                DrawableIds.adFreeIcon,
                adFreeTitle,
                StringIds.adFreeDetail,
                topic = "https://vendor.example/app/turn-off-ads/"
            )
            // Full form with true as the fifth argument, the same as the phone-call info in
            // getDefaultBenefits.
            val phoneCallInfo = JTVipBenefitDetailDialogInfo(
                8,
                DrawableIds.phoneCallIcon,
                StringIds.phoneCallTitle,
                StringIds.phoneCallDetail,
                true,
                DrawableIds.phoneCallImage,
                StringIds.phoneCallAction,
                true,
                topic = "https://vendor.example/app/connect-to-phone/"
            )
            // The dialog title videoLengthDetailTitle differs from the row's videoLengthTitle.
            val videoLengthInfo = JTVipBenefitDetailDialogInfo(
                4,
                DrawableIds.videoLengthIcon,
                StringIds.videoLengthDetailTitle,
                StringIds.videoLengthDetail,
                topic = "https://vendor.example/app/share-videos-without-length-limit/"
            )
            val fasterLoadingInfo = JTVipBenefitDetailDialogInfo(
                5,
                DrawableIds.fasterLoadingIcon,
                StringIds.fasterLoadingTitle,
                StringIds.fasterLoadingDetail,
                topic = "https://vendor.example/app/speed-up-photos-videos-loading/"
            )
            // Full form with image and action id. The row below reuses hdCallTitle.
            val callQualityInfo = JTVipBenefitDetailDialogInfo(
                6,
                DrawableIds.hdCallIcon,
                StringIds.hdCallTitle,
                StringIds.hdCallDetail,
                true,
                DrawableIds.hdCallImage,
                StringIds.hdCallAction,
                true,
                topic = "https://vendor.example/app/enjoy-hd-voice-video-calls/"
            )
            // The dialog uses groupCallDetailTitle and the row uses groupCallTitle.
            val groupCallInfo = JTVipBenefitDetailDialogInfo(
                7,
                DrawableIds.groupCallIcon,
                StringIds.groupCallDetailTitle,
                StringIds.groupCallDetail,
                topic = "https://vendor.example/app/make-meetings-with-up-to-50-people/"
            )
            // No backgroundRes is passed here, so the default of VipBenefitGroupInfo applies,
            // unlike the groups in getDefaultBenefits.
            VipBenefitGroupInfo(
                StringIds.experienceGroupTitle,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        adFreeTitle,
                        detailInfo = adFreeInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        StringIds.phoneCallTitle,
                        detailInfo = phoneCallInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        StringIds.videoLengthTitle,
                        detailInfo = videoLengthInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        StringIds.fasterLoadingTitle,
                        detailInfo = fasterLoadingInfo
                    ),
                    BenefitDetailInfo(DrawableIds.familyBenefitIcon, StringIds.hdCallTitle, detailInfo = callQualityInfo),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        StringIds.groupCallTitle,
                        detailInfo = groupCallInfo
                    )
                )
            )
        }

        // The entertainment group with four rows. The memories row has no detailTitle, while
        // recording, games and stickers each carry their summary id.
        val planGroup1Benefits = run {
            val unlimitedMediaTitle = StringIds.memoriesTitle
            // Full form with true as the fifth argument, an image and an action id.
            val unlimitedMediaInfo = JTVipBenefitDetailDialogInfo(
                18,
                DrawableIds.memoriesIcon,
                StringIds.memoriesTitle,
                StringIds.memoriesDetail,
                true,
                DrawableIds.memoriesImage,
                StringIds.memoriesAction,
                true,
                topic = "https://vendor.example/app/save-share-your-memories/"
            )
            val recordCallTitle = StringIds.callRecordingTitle
            // Short form. Its row passes callRecordingSummary as detailTitle by name, then this
            // info by position.
            val recordCallInfo = JTVipBenefitDetailDialogInfo(
                9,
                DrawableIds.callRecordingIcon,
                StringIds.callRecordingTitle,
                StringIds.callRecordingDetail,
                topic = "https://vendor.example/app/voice-video-calls-recordings/"
            )
            val gameTitle = StringIds.gamesTitle
            // Short form, with gamesTitle used for both the dialog title and the row title.
            val gameInfo = JTVipBenefitDetailDialogInfo(
                10,
                DrawableIds.gamesIcon,
                StringIds.gamesTitle,
                StringIds.gamesDetail,
                topic = "https://vendor.example/app/enjoy-all-games-in-calls/"
            )
            val stickerTitle = StringIds.stickersTitle
            // Full form. The dialog title stickersDetailTitle differs from the row's
            // stickersTitle.
            val stickerInfo = JTVipBenefitDetailDialogInfo(
                11,
                DrawableIds.stickersIcon,
                StringIds.stickersDetailTitle,
                StringIds.stickersDetail,
                true,
                DrawableIds.stickersImage,
                StringIds.stickersAction,
                true,
                topic = "https://vendor.example/app/use-all-exclusive-stickers/"
            )
            // The background is left at the VipBenefitGroupInfo default here too, like the other
            // groups in this method.
            VipBenefitGroupInfo(
                StringIds.entertainmentGroupTitle,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        unlimitedMediaTitle,
                        detailInfo = unlimitedMediaInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        recordCallTitle,
                        detailTitle = StringIds.callRecordingSummary,
                        recordCallInfo
                    ),
                    BenefitDetailInfo(DrawableIds.familyBenefitIcon, gameTitle, detailTitle = StringIds.gamesSummary, gameInfo),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        stickerTitle,
                        detailTitle = StringIds.stickersSummary,
                        stickerInfo
                    )
                )
            )
        }
        // The personalization group, in the same row order as in getDefaultBenefits: icons, badge,
        // themes, ringtones.
        val planGroup2Benefits = run {
            val iconTitle = StringIds.appIconsTitle
            // Type 17 is matched by the removal at the end of getFamilyBenefits.
            val iconInfo = JTVipBenefitDetailDialogInfo(
                17,
                DrawableIds.appIconsIcon,
                StringIds.appIconsDetailTitle,
                StringIds.appIconsDetail,
                true,
                DrawableIds.appIconsImage,
                StringIds.appIconsAction,
                true,
                topic = "https://vendor.example/app/use-all-exclusively-customized-lcons/"
            )
            val badgeTitle = StringIds.badgeTitle
            // Short form with no image or action id.
            val badgeInfo = JTVipBenefitDetailDialogInfo(
                16,
                DrawableIds.badgeIcon,
                StringIds.badgeTitle,
                StringIds.badgeDetail,
                topic = "https://vendor.example/app/get-premium-badge/"
            )
            val themeTitle = StringIds.themesTitle
            // Full form with the themesDetailTitle dialog title and an action id.
            val themeInfo = JTVipBenefitDetailDialogInfo(
                12,
                DrawableIds.themesIcon,
                StringIds.themesDetailTitle,
                StringIds.themesDetail,
                true,
                DrawableIds.themesImage,
                StringIds.themesAction,
                true,
                topic = "https://vendor.example/app/use-all-exclusively-designed-themes/"
            )
            val ringtoneTitle = StringIds.ringtonesTitle
            // Full form with the ringtonesDetailTitle dialog title and an action id.
            val ringtoneInfo = JTVipBenefitDetailDialogInfo(
                13,
                DrawableIds.ringtonesIcon,
                StringIds.ringtonesDetailTitle,
                StringIds.ringtonesDetail,
                true,
                DrawableIds.ringtonesImage,
                StringIds.ringtonesAction,
                true,
                topic = "https://vendor.example/app/use-all-exclusively-songful-ringtones/"
            )
            // Rows use familyBenefitIcon. Removing the type-17 icons row at the end leaves badge,
            // themes and ringtones.
            VipBenefitGroupInfo(
                StringIds.personalizationGroupTitle,
                benefitDetailInfoList = mutableListOf(
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        iconTitle,
                        detailInfo = iconInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        badgeTitle,
                        detailInfo = badgeInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        themeTitle,
                        detailInfo = themeInfo
                    ),
                    BenefitDetailInfo(
                        DrawableIds.familyBenefitIcon,
                        ringtoneTitle,
                        detailInfo = ringtoneInfo
                    )
                )
            )
        }
        /**
         * Plan
         */
        add(object : PlanGroup(
            VipType.Family.id, -1, DrawableIds.familyPlanLogo, ColorIds.familyPlanBackgroundColor, ColorIds.familyPlanAccentColor,
            StringIds.familyPlanName, ColorIds.familyPlanHighlightColor, listOf(
                planGroup0Benefits,
                planGroup1Benefits,
                planGroup2Benefits
            )
        ) {

            // The constructor's second argument is -1 here, while the other plans pass a header
            // drawable in that slot. Banners instead describe the family features. A new list is
            // built on each call, so LiveLocationConfig is read every time banners are requested.
            override fun bannerList(): List<BenefitBannerInfo> = ArrayList<BenefitBannerInfo>().apply {

                // Banners are added in a fixed order: premium accounts, kids friends, sensitive
                // content, live location when enabled, then parent phone. With live location off,
                // the list holds four banners.
                add(BenefitBannerInfo(ColorIds.premiumAccountsBannerColor, DrawableIds.premiumAccountsBanner, StringIds.premiumAccountsTitle, StringIds.premiumAccountsSummary))
                add(BenefitBannerInfo(ColorIds.kidsFriendsBannerColor, DrawableIds.kidsFriendsBanner, StringIds.kidsFriendsTitle, StringIds.kidsFriendsSummary))
                // The sensitive-content banner uses sensitiveContentBannerTitle rather than the
                // row title sensitiveContentTitle, but reuses the row summary.
                add(
                    BenefitBannerInfo(
                        ColorIds.sensitiveContentBannerColor, DrawableIds.sensitiveContentBanner,
                        StringIds.sensitiveContentBannerTitle,
                        StringIds.sensitiveContentSummary
                    )
                )
                // This is skipped when live location is off, which matches the type-20 removal
                // done in getDefaultBenefits.
                if (LiveLocationConfig.isEnabled()) {
                    // Added only when LiveLocationConfig.isEnabled() is true at the moment
                    // bannerList runs.
                    add(BenefitBannerInfo(ColorIds.liveLocationBannerColor, DrawableIds.liveLocationBanner, StringIds.liveLocationTitle, StringIds.liveLocationSummary))
                }
                // Uses parentPhoneBannerSummary rather than the row summary parentPhoneSummary. It
                // stays last whether or not the live-location banner is present.
                add(BenefitBannerInfo(ColorIds.parentPhoneBannerColor, DrawableIds.parentPhoneBanner, StringIds.parentPhoneTitle, StringIds.parentPhoneBannerSummary))
            }


            // Six selects the plural form and is also the shown number, the same as the Family
            // plan in getDefaultBenefits.
            override fun getBgColorStr(context: Context): String = context.resources.getQuantityString(PluralIds.memberCount, 6, 6)
            // Logged out, it returns null before any profile value is read.
            override fun expireText(context: Context): String? {
                if (AppSettings.getLoggedUser().isEmpty()) {
                    return null
                }

                    // This uses the same due field and VIP check as the Family plan in
                    // getDefaultBenefits. A missing or zero due returns null.
                    val myFamilyDue = JTProfileManager.getInstance().myFamilyDue
                    // For example, a myFamilyDue of 0 returns null even when VIP is active, and a
                    // positive due with VIP inactive also returns null.
                    if (myFamilyDue > 0 && ProfileHelper.isVipActive()) {

                        // Formats the due with a fresh default-locale date formatter and fills
                        // planExpireDate's format argument.
                        return context.getString(
                            StringIds.planExpireDate,
                            DateFormat.getDateInstance().format(Date(myFamilyDue))
                        )
                    }
                return null
            }

            // Only this plan overrides headerImageRes, which supplies familyPlanHeaderImage.
            override fun headerImageRes(): Int {
                return DrawableIds.familyPlanHeaderImage
            }

            // Only this plan overrides coverImageRes, which returns familyPlanCoverImage.
            override fun coverImageRes(): Int {
                return DrawableIds.familyPlanCoverImage
            }
        })
        // customized icons benefit
        if(!isManufacturerAllowed()) {
            // Drops this plan's single type-17 row when the manufacturer check fails. There is no
            // type-20 row in this list to remove.
            removeBenefitOfType(this, 17)
        }
    }


    /** Reads the VIP state and the second phone numbers from the server again. */
    fun refreshStatus(): Observable<Boolean> = VipSyncTasks.fetchVipInfos()

    /**
     * Returns the Observable from VipSyncTasks.fetchSecondPhone as it is. This object adds no
     * scheduling, retry or error handling of its own.
     */
    fun refreshOffers(): Observable<Boolean> = VipSyncTasks.fetchSecondPhone()

    /**
     * Walks plans, then groups, then rows. In each plan it removes the first row whose
     * detailInfo.type equals type, then moves on to the next plan. An empty list, or a type that
     * no row carries, changes nothing. A group left without rows stays in its plan.
     */
    fun removeBenefitOfType(infoList: List<PlanGroup>, type: Int) {
        // Only reads infoList. The removal happens on each group's row list, which the builders
        // create with mutableListOf.
        val iterator = infoList.iterator()
        while (iterator.hasNext()) {
            // benefitGroups is only iterated, never changed, so groups keep their positions after
            // a removal.
            val groupIterator = iterator.next().benefitGroups.iterator()
            // The done label lets a match end this group loop at once, which ends this plan's
            // search.
            done@ while (groupIterator.hasNext()) {
                // A fresh row iterator per group, so removal goes through the iterator and does
                // not disturb the traversal.
                val benefitIterator = groupIterator.next().benefitDetailInfoList.iterator()
                while (benefitIterator.hasNext()) {
                    // Rows are compared only by their detail info's type. Titles and icons play no
                    // part in the match.
                    val next = benefitIterator.next()
                    // only the first matching benefit of each plan is removed
                    if (next.detailInfo.type == type) {
                        // Removes the current row in place. The rows after it shift up one index
                        // in that group's list.
                        benefitIterator.remove()
                        // Leaves the group loop, so later groups in the same plan are not
                        // searched. For example, a second type-20 row in another group of the same
                        // plan would be kept.
                        break@done
                    }
                }
            }
        }
    }
    /**
     * Called while getDefaultBenefits builds the Premium plan, so its answer is fixed into that
     * list.
     */
    fun isPremiumUser(): Boolean {
        // Checks are tried in order and the first match wins.
        return when {
            // Logged out returns false before any VIP or database check runs.
            AppSettings.getLoggedUser().isEmpty() -> false
            // Active VIP returns true without the realm lookup. Otherwise the result is true only
            // when findSelfGroup on the main realm returns a non-null group.
            ProfileHelper.isVipActive() -> true
            else -> GroupSync.findSelfGroup(MainRealmHolder.obtainMainRealm()) != null
        }
    }
}
