/*
 * Returns the live-location share payload, response.data, only when result is RESULT_OK. A failed
 * result is turned into an ApiException with result and reason, passed through
 * ErrorPropagator.propagate, and thrown.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationShareResponse
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationShareResponseData
import error.ApiException
import errors.ErrorPropagator

object LiveLocationShareData {
    fun extractData(response: JTLiveLocationShareResponse): JTLiveLocationShareResponseData {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
