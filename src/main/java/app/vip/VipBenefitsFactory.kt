/*
 * Builds the description of a single VIP plan, the family plan, as a one-element list of PlanGroup
 * for the benefits screen. The entry is an anonymous PlanGroup subclass: its constructor arguments
 * carry fixed resource ids and three groups of benefit rows, each row holding the data for a
 * detail dialog. The overridden methods compute their values only when called, reading
 * LiveLocationConfig, ShoppingInfoCache, the profile manager and Android resources at that moment.
 * Because of @file:JvmName, Java callers reach the function as a static method on a class named
 * VipBenefitsFactory.
 */
@file:JvmName("VipBenefitsFactory")

package app.vip

import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.vip.JTVipBenefitDetailDialogInfo
import ids.ColorIds
import ids.IconRes
import ids.PluralIds
import ids.StringIdConstants
import app.profile.ProfileHelper
import app.util2.LiveLocationConfig
import shopping.ShoppingInfoCache
import android.content.Context
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Each call builds a new list and new objects, so nothing is shared between callers. The plan is
 * keyed by VipType.Family.value, and the benefit groups appear in the order call, memory,
 * personalize, with rows in the order written. Rows that have a tag (call recordings, call games,
 * exclusive stickers) pass it as the third positional argument, while the other rows name
 * detailInfo and leave that third parameter at its default. Some dialog infos pass four extra
 * positional values (true, a button icon, a button string, true), and the others take the defaults
 * for those parameters.
 */
fun buildBenefitSections(): List<PlanGroup> =
    listOf(
        object :
            PlanGroup(
                VipType.Family.value,
                -1,
                IconRes.familyPlanIcon,
                ColorIds.familyPlanPrimary,
                ColorIds.familyPlanSecondary,
                StringIdConstants.familyPlanName,
                ColorIds.familyPlanAccent,
                listOf(
                    VipBenefitGroupInfo(
                        StringIdConstants.callBenefitsTitle,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.turnOffAds,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    3,
                                    IconRes.turnOffAdsImage,
                                    StringIdConstants.turnOffAds,
                                    StringIdConstants.turnOffAdsContent,
                                    topic = "https://vip.example/app/turn-off-ads/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.connectToPhone,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    8,
                                    IconRes.connectToPhoneImage,
                                    StringIdConstants.connectToPhone,
                                    StringIdConstants.connectToPhoneContent,
                                    true,
                                    IconRes.connectToPhoneButtonIcon,
                                    StringIdConstants.connectToPhone,
                                    true,
                                    topic = "https://vip.example/app/connect-to-phone/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.shareLongVideos,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    4,
                                    IconRes.shareLongVideosImage,
                                    StringIdConstants.shareLongVideosTitle,
                                    StringIdConstants.shareLongVideosContent,
                                    topic = "https://vip.example/app/share-videos-without-length-limit/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.fasterLoading,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    5,
                                    IconRes.fasterLoadingImage,
                                    StringIdConstants.fasterLoading,
                                    StringIdConstants.fasterLoadingContent,
                                    topic = "https://vip.example/app/speed-up-photos-videos-loading/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.hdCalls,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    6,
                                    IconRes.hdCallsImage,
                                    StringIdConstants.hdCalls,
                                    StringIdConstants.hdCallsContent,
                                    true,
                                    IconRes.hdCallsButtonIcon,
                                    StringIdConstants.hdCallsButton,
                                    true,
                                    topic = "https://vip.example/app/enjoy-hd-voice-video-calls/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.largeMeetings,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    7,
                                    IconRes.largeMeetingsImage,
                                    StringIdConstants.largeMeetingsTitle,
                                    StringIdConstants.largeMeetingsContent,
                                    topic = "https://vip.example/app/make-meetings-with-up-to-50-people/"
                                )
                            )
                        )
                    ),
                    VipBenefitGroupInfo(
                        StringIdConstants.memoryBenefitsTitle,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.saveMemories,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    18,
                                    IconRes.saveMemoriesImage,
                                    StringIdConstants.saveMemories,
                                    StringIdConstants.saveMemoriesContent,
                                    true,
                                    IconRes.saveMemoriesButtonIcon,
                                    StringIdConstants.saveMemoriesButton,
                                    true,
                                    topic = "https://vip.example/app/save-share-your-memories/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.callRecordings,
                                StringIdConstants.callRecordingsTag,
                                JTVipBenefitDetailDialogInfo(
                                    9,
                                    IconRes.callRecordingsImage,
                                    StringIdConstants.callRecordings,
                                    StringIdConstants.callRecordingsContent,
                                    topic = "https://vip.example/app/voice-video-calls-recordings/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.callGames,
                                StringIdConstants.callGamesTag,
                                JTVipBenefitDetailDialogInfo(
                                    10,
                                    IconRes.callGamesImage,
                                    StringIdConstants.callGames,
                                    StringIdConstants.callGamesContent,
                                    topic = "https://vip.example/app/enjoy-all-games-in-calls/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.exclusiveStickers,
                                StringIdConstants.exclusiveStickersTag,
                                JTVipBenefitDetailDialogInfo(
                                    11,
                                    IconRes.exclusiveStickersImage,
                                    StringIdConstants.exclusiveStickersTitle,
                                    StringIdConstants.exclusiveStickersContent,
                                    true,
                                    IconRes.exclusiveStickersButtonIcon,
                                    StringIdConstants.exclusiveStickersButton,
                                    true,
                                    topic = "https://vip.example/app/use-all-exclusive-stickers/"
                                )
                            )
                        )
                    ),
                    VipBenefitGroupInfo(
                        StringIdConstants.personalizeBenefitsTitle,
                        benefitDetailInfoList = mutableListOf(
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.customIcons,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    17,
                                    IconRes.customIconsImage,
                                    StringIdConstants.customIconsTitle,
                                    StringIdConstants.customIconsContent,
                                    true,
                                    IconRes.customIconsButtonIcon,
                                    StringIdConstants.customIconsButton,
                                    true,
                                    topic = "https://vip.example/app/use-all-exclusively-customized-lcons/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.premiumBadge,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    16,
                                    IconRes.premiumBadgeImage,
                                    StringIdConstants.premiumBadge,
                                    StringIdConstants.premiumBadgeContent,
                                    topic = "https://vip.example/app/get-premium-badge/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.exclusiveThemes,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    12,
                                    IconRes.exclusiveThemesImage,
                                    StringIdConstants.exclusiveThemesTitle,
                                    StringIdConstants.exclusiveThemesContent,
                                    true,
                                    IconRes.exclusiveThemesButtonIcon,
                                    StringIdConstants.exclusiveThemesButton,
                                    true,
                                    topic = "https://vip.example/app/use-all-exclusively-designed-themes/"
                                )
                            ),
                            BenefitDetailInfo(
                                IconRes.benefitItemIcon,
                                StringIdConstants.exclusiveRingtones,
                                detailInfo = JTVipBenefitDetailDialogInfo(
                                    13,
                                    IconRes.exclusiveRingtonesImage,
                                    StringIdConstants.exclusiveRingtonesTitle,
                                    StringIdConstants.exclusiveRingtonesContent,
                                    true,
                                    IconRes.exclusiveRingtonesButtonIcon,
                                    StringIdConstants.exclusiveRingtonesButton,
                                    true,
                                    topic = "https://vip.example/app/use-all-exclusively-songful-ringtones/"
                                )
                            )
                        )
                    )
                )
            ) {
            // Returns a new list on every call, so a change in live location config or the
            // shopping cache shows on the next call. The order is four fixed banners, an optional
            // live location banner, a fifth fixed banner, then an optional shopping banner. For
            // example, with live location enabled and shopping info cached the list has 7 entries,
            // and with neither it has 5.
            override fun bannerList(): List<BenefitBannerInfo> {
                // apply runs the add calls with the new list as receiver and returns that same
                // list, which becomes bannerInfos.
                val bannerInfos = ArrayList<BenefitBannerInfo>().apply {
                    // The first fixed banner. Every BenefitBannerInfo here takes a background
                    // color, an image, a title and a subtitle in that order, which matches the
                    // field order used for the shopping banner further down.
                    add(
                        BenefitBannerInfo(
                        ColorIds.bannerOne,
                        IconRes.bannerOne,
                        StringIdConstants.bannerOneTitle,
                        StringIdConstants.bannerOneSubtitle
                    ))
                    // The second fixed banner, always present at index 1.
                    add(BenefitBannerInfo(
                        ColorIds.bannerTwo,
                        IconRes.bannerTwo,
                        StringIdConstants.bannerTwoTitle,
                        StringIdConstants.bannerTwoSubtitle
                    ))
                    // The third fixed banner, always present at index 2.
                    add(BenefitBannerInfo(
                        ColorIds.bannerThree,
                        IconRes.bannerThree,
                        StringIdConstants.bannerThreeTitle,
                        StringIdConstants.bannerThreeSubtitle
                    ))
                    // The fourth fixed banner, always at index 3, so the first four positions
                    // never depend on configuration.
                    add(BenefitBannerInfo(
                        ColorIds.bannerFour,
                        IconRes.bannerFour,
                        StringIdConstants.bannerFourTitle,
                        StringIdConstants.bannerFourSubtitle
                    ))

                    // Checked on each call. When true, the live location banner is placed between
                    // the fourth and fifth fixed banners, which moves the fifth fixed banner from
                    // index 4 to index 5.
                    if (LiveLocationConfig.isEnabled()) {
                        // The live location banner uses its own color, icon and strings, in the
                        // same argument order as the fixed banners.
                        add(BenefitBannerInfo(
                            ColorIds.liveLocationBanner,
                            IconRes.liveLocationBanner,
                            StringIdConstants.liveLocationBannerTitle,
                            StringIdConstants.liveLocationBannerSubtitle
                        ))
                    }

                    // Always added, and it comes after the optional live location banner, so its
                    // index depends on that check.
                    add(BenefitBannerInfo(
                        ColorIds.bannerFive,
                        IconRes.bannerFive,
                        StringIdConstants.bannerFiveTitle,
                        StringIdConstants.bannerFiveSubtitle
                    ))

                    // getInfo is read once into a local so the null check and the four field reads
                    // below all use the same snapshot. When it returns null, no shopping banner is
                    // added and the list ends with the fifth fixed banner.
                    val shoppingInfo = ShoppingInfoCache.getInfo()
                    // When the cache holds info, the shopping banner is the last entry, because
                    // nothing is added after this block.
                    if (shoppingInfo != null) {
                        // Its values come from the cached bannerInfo fields (bgColor, imgUrl,
                        // title, subTitle) rather than from the resource id constants used by the
                        // other banners.
                        add(BenefitBannerInfo(
                            shoppingInfo.bannerInfo.bgColor,
                            shoppingInfo.bannerInfo.imgUrl,
                            shoppingInfo.bannerInfo.title,
                            shoppingInfo.bannerInfo.subTitle
                        ))
                    }
                }
                // Declared as List, so callers get a read-only view of the ArrayList that was
                // built.
                return bannerInfos
            }

            // Despite the name, returns a plural string resource rather than a color. It looks up
            // PluralIds.familyMembers with quantity 6 and passes 6 again as the format argument.
            // The quantity selects the plural form for the current locale, and the argument fills
            // the number placeholder in that form.
            override fun getBgColorStr(context: Context): String {
                // The first 6 selects which plural variant is used, and the second fills the
                // format placeholder. Changing only one of them can produce a variant that does
                // not match the number shown.
                return context.resources.getQuantityString(
                    PluralIds.familyMembers,
                    6,
                    6
                )
            }

            // Returns a formatted expiry line, or null when there is nothing to show. Callers must
            // handle null.
            override fun expireText(context: Context): String? {
                // The family due value comes from the JTProfileManager singleton and is read on
                // each call. Below it is passed to Date, so it is treated as milliseconds since
                // the epoch.
                val due = JTProfileManager.getInstance().myFamilyDue
                // Both conditions must hold. A due of 0 or a negative value gives null even when
                // VIP is active, and a positive due gives null when ProfileHelper.isVipActive is
                // false.
                if (due > 0
                    && ProfileHelper.isVipActive
                ) {
                    // getDateInstance uses the default date style for the default locale. The
                    // formatted date is passed as the format argument of the familyExpiry string,
                    // so the text follows the device locale.
                    return context.getString(
                        StringIdConstants.familyExpiry,
                        DateFormat.getDateInstance().format(Date(due))
                    )
                }
                // Reached when there is no positive due value or VIP is not active.
                return null
            }

            // Returns a fixed resource id that does not depend on any state.
            override fun headerImageRes(): Int {
                return IconRes.familyPlanHeader
            }

            // Returns a fixed background resource id that does not depend on any state.
            override fun coverImageRes(): Int {
                return IconRes.familyPlanBackground
            }
        }
    )
