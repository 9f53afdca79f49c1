/*
 * Rejects a QR verification response whose code is 1041 and returns any other unchanged.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object QRCodeVerifyResultChecker {
    fun checkQRCodeStatus(
        response: VerifyQRCodeResponse
    ): VerifyQRCodeResponse {
        if (response.code == 1041) {
            throw Exceptions.propagate(ApiException(response.code))
        }
        return response
    }
}
