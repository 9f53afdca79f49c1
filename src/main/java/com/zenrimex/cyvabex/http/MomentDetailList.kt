/*
 * Returns data.momentList from a moment-detail response when result is RESULT_OK. For other
 * results, an ApiException made from result and reason is handed to ErrorPropagator.propagate, and
 * what it returns is thrown.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentDetailResponse
import error.ApiException
import errors.ErrorPropagator

object MomentDetailList {
    fun extractMomentList(response: MomentDetailResponse): List<MomentBean> {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.momentList
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
