package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse
import error.ApiException
import exceptions.ExceptionPropagator

object QRCodeVerifyChecker {
    fun checkQRCodeNotUsed(
        response: VerifyQRCodeResponse
    ): VerifyQRCodeResponse {
        // Reads code, not result; only 1041 throws, every other response passes through unchanged.
        return if (response.code == 1041) {
            throw ExceptionPropagator.propagate(ApiException(response.code))
        } else {
            response
        }
    }
}
