/*
 * Passes the whole login-token response through unchanged when result is RESULT_OK, so callers can
 * still read any of its fields. Other results throw the ApiException from
 * ErrorPropagator.propagate.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.FetchLoginTokenResponse
import error.ApiException
import errors.ErrorPropagator

object FetchLoginTokenCheck {
    fun checkLoginTokenAlt(response: FetchLoginTokenResponse): FetchLoginTokenResponse {
        if (response.result == BaseResponse.RESULT_OK) {
            return response
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
