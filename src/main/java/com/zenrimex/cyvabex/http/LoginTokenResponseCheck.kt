/*
 * Returns the login-token response itself on RESULT_OK so the caller keeps its full payload. Other
 * results throw the propagated ApiException holding result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.FetchLoginTokenResponse
import error.ApiException
import errors.ErrorPropagator

object LoginTokenResponseCheck {
    fun checkLoginToken(response: FetchLoginTokenResponse): FetchLoginTokenResponse {
        if (response.result == BaseResponse.RESULT_OK) {
            return response
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
