/*
 * Binds BaseResponse's type parameter to a nested data class that carries the returned moment
 * list.
 */
package com.zenrimex.cyvabex.http.model.moment

import com.zenrimex.cyvabex.http.model.BaseResponse

class MomentDetailResponse: BaseResponse<MomentDetailResponse.MomentDetailData>() {

    data class MomentDetailData(
        val momentList: List<MomentBean>
    )
}
