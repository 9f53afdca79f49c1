/*
 * Returns data.moment from a publish response on RESULT_OK. Every other result throws the
 * propagated ApiException holding result and reason, so no moment is returned.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentPublishResponse
import error.ApiException
import errors.ErrorPropagator

object PublishedMoment {
    fun extractMoment(response: MomentPublishResponse): MomentBean {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.moment
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
