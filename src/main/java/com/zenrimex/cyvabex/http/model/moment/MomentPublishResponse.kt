/*
 * Typed response whose data payload wraps the single MomentBean for the published moment.
 */
package com.zenrimex.cyvabex.http.model.moment

import com.zenrimex.cyvabex.http.model.BaseResponse

class MomentPublishResponse : BaseResponse<MomentPublishResponse.MomentPublishData>() {
    data class MomentPublishData(val moment: MomentBean)
}
