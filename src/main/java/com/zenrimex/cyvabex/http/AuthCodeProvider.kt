/*
 * Turns an auth-code-type response into its provider string when result equals
 * BaseResponse.RESULT_OK. Otherwise it throws whatever ErrorPropagator.propagate returns for an
 * ApiException holding result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.AuthCodeTypeResponse
import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import errors.ErrorPropagator

object AuthCodeProvider {
    fun extractProvider(response: AuthCodeTypeResponse): String {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.provider
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
