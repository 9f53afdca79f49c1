/*
 * Checks any BaseResponse without reading its data: it returns true only for RESULT_OK. Otherwise
 * it throws the ApiException of result and reason as passed through ErrorPropagator.propagate.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import errors.ErrorPropagator

object BaseResultCheckAlt {
    fun checkResultAlt(response: BaseResponse<*>): Boolean {
        if (response.result == BaseResponse.RESULT_OK) {
            return true
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
