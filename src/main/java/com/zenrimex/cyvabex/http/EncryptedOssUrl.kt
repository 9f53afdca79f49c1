/*
 * Reads the single url from an encrypted OSS response's data when result is RESULT_OK. Otherwise
 * it throws the propagated ApiException carrying result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.oss.EncryptOSSResponse
import error.ApiException
import errors.ErrorPropagator

object EncryptedOssUrl {
    fun extractUrl(response: EncryptOSSResponse): String {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.url
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
