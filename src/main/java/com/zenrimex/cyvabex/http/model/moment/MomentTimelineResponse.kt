/*
 * Typed response whose data payload carries a list of MomentBean entries alongside an integer
 * totalCount.
 */
package com.zenrimex.cyvabex.http.model.moment

import com.zenrimex.cyvabex.http.model.BaseResponse

class MomentTimelineResponse : BaseResponse<MomentTimelineResponse.MomentTimelineData>() {
    data class MomentTimelineData(
        val momentList: List<MomentBean>,
        val totalCount: Int,
    )
}
