/*
 * Returns the SecondPhoneBean at data.secondPhone when result is RESULT_OK. For any other result
 * the caller gets no bean and instead receives the exception ErrorPropagator.propagate yields for
 * an ApiException of result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneBean
import com.zenrimex.cyvabex.http.model.SecondPhoneCyvaBexNumberResponse
import error.ApiException
import errors.ErrorPropagator

object CyvaBexNumberSecondPhone {
    fun extractSecondPhone(response: SecondPhoneCyvaBexNumberResponse): SecondPhoneBean {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.secondPhone
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
