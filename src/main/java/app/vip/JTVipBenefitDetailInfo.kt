package app.vip

import com.zenrimex.cyvabex.vip.JTVipBenefitDetailDialogInfo

/**
 * 会员权益的详细信息
 *
 */
data class JTVipBenefitDetailInfo(
    val iconResId: Int,
    val nameResId: Int,
    val detailTitle: Int = -1,
    val detailInfo: JTVipBenefitDetailDialogInfo,
) {
    // The benefit's parts under the names that the benefits screen reads; the label is its summary.
    val title: Int get() = nameResId
    val labelResId: Int get() = detailTitle
    val detailDialogInfo: JTVipBenefitDetailDialogInfo get() = detailInfo
}
