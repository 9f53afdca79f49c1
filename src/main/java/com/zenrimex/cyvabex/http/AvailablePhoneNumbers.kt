/*
 * Unwraps the available second-phone numbers from a response whose result is RESULT_OK, returning
 * data.phoneNumberList. Any other result is turned into an ApiException of result and reason and
 * thrown via ErrorPropagator.propagate.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneAvailablePhoneResponse
import error.ApiException
import errors.ErrorPropagator

object AvailablePhoneNumbers {
    fun extractPhoneNumbers(response: SecondPhoneAvailablePhoneResponse): List<String> {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.phoneNumberList
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
