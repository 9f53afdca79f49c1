/*
 * Checks any BaseResponse and returns true only on RESULT_OK. It never returns false, because
 * other results throw the ApiException from ErrorPropagator.propagate.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import errors.ErrorPropagator

object SimpleResultCheck {
    fun checkSimpleResult(response: BaseResponse<*>): Boolean {
        if (response.result == BaseResponse.RESULT_OK) {
            return true
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
