package app.vip

import android.content.Context

/**
 * One VIP plan as the benefits screen shows it: its type (a VipType value), header and logo
 * pictures, colours, name, and its benefits in groups. A plan fills in its member count, expiry and
 * banners.
 */
abstract class PlanGroup(
    val type: String,
    val benefitsBgResId: Int,
    val titleResId: Int,
    val titleColorResId: Int,
    val accentColorResId: Int,
    val nameResId: Int,
    val highlightColorResId: Int,
    val benefitGroups: List<VipBenefitGroupInfo>,
) {
    val sectionList: List<VipBenefitGroupInfo> get() = benefitGroups

    fun title(context: Context): String = context.getString(nameResId)

    abstract fun getBgColorStr(context: Context): String

    /** The plan's expiry for a member who has it, else null. */
    open fun expireText(context: Context): String? = null

    open fun bannerList(): List<BenefitBannerInfo> = emptyList()

    /** The banners in the property form that the benefits screen reads. */
    val bannerList: List<BenefitBannerInfo>? get() = bannerList()

    open fun headerImageRes(): Int = -1

    open fun coverImageRes(): Int = -1

    /**
     * The benefits page's pictures and colours under the names that it reads: the header picture
     * of a page with this plan alone, and the next button in the plan's accent colour with its
     * title colour, on a bar in the highlight colour.
     */
    val bgResId: Int get() = headerImageRes()

    val nextBgResId: Int get() = accentColorResId

    val nextTextColorResId: Int get() = titleColorResId

    val nextBgColorResId: Int get() = highlightColorResId
}

/** A VIP benefit's line in a plan, with the page that tells more of it. */
typealias BenefitDetailInfo = JTVipBenefitDetailInfo

typealias VipBenefitInfo = JTVipBenefitDetailInfo

typealias BenefitBannerInfo = JTVipBenefitBannerInfo
