/*
 * Takes data.momentList out of a timeline response on RESULT_OK. A non-OK result throws the
 * exception that ErrorPropagator.propagate returns for an ApiException of result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentTimelineResponse
import error.ApiException
import errors.ErrorPropagator

object MomentTimelineList {
    fun extractMomentList(response: MomentTimelineResponse): List<MomentBean> {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.momentList
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
