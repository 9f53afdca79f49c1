package com.zenrimex.cyvabex.http.model

/**
 * Response that carries the user's VIP records, one VipInfoBean per entry.
 */
class GetVipInfosResponse : BaseResponse<GetVipInfosResponse.DataBean>() {
    data class VipInfoBean(
        val isVip: Boolean,
        val expireTime: Long,
        val vipType: String,
        val remainingTime: Long,
        val usedTime: Long,
        val totalTime: Long
    )

    data class DataBean(
        val vipInfos: List<VipInfoBean> = ArrayList()
    )

    override fun toString(): String {
        return "GetVipInfosResponse(${super.toString()})"
    }
}
