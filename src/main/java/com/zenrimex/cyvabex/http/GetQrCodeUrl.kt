/*
 * Returns url when isSuccess holds, rather than checking result == 1. Failure throws an
 * ApiException built without any code or reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.GetQRCodeResponse
import error.ApiException
import errors.ErrorPropagator

object GetQrCodeUrl {
    fun extractUrl(response: GetQRCodeResponse): String {
        return if (response.isSuccess) {
            response.url
        } else {
            throw ErrorPropagator.propagate(ApiException())
        }
    }
}
