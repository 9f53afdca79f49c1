package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse
import error.ApiException
import exceptions.ExceptionPropagator

object QRCodeVerifyResultChecker {
    fun checkQRCodeStatus(
        response: VerifyQRCodeResponse
    ): VerifyQRCodeResponse {
        // Code 1041 throws with no reason text; any other code returns the response as is.
        if (response.code == 1041) {
            throw ExceptionPropagator.propagate(ApiException(response.code))
        }
        return response
    }
}
