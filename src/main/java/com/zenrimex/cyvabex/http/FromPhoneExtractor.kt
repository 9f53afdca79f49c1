/*
 * Unwraps the fromPhone string from a GetFromPhoneResponse; a result other than RESULT_OK is
 * thrown as an ApiException with the response's code and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.GetFromPhoneResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object FromPhoneExtractor {
    fun extractFromPhone(response: GetFromPhoneResponse): String {
        if (response.result != BaseResponse.RESULT_OK) {
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }
        return response.data.fromPhone
    }
}
