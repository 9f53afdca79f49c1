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
)
