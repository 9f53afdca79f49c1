/*
 * Passes a QR verification response through unchanged unless its code is 1041.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object QRCodeVerifyChecker {
    fun checkQRCodeNotUsed(
        response: VerifyQRCodeResponse
    ): VerifyQRCodeResponse {
        // This tests code, not result, and 1041 is the only rejected value; all other codes pass.
        return if (response.code == 1041) {
            throw Exceptions.propagate(ApiException(response.code))
        } else {
            response
        }
    }
}
