/*
 * Returns response.data as SecondPhoneResponse.DataBean when result is RESULT_OK. Other results
 * throw the propagated ApiException.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneResponse
import error.ApiException
import errors.ErrorPropagator

object SecondPhoneData {
    fun extractData(response: SecondPhoneResponse): SecondPhoneResponse.DataBean {
        if (response.result == BaseResponse.RESULT_OK) {
            // The cast is checked only at run time and throws if data is not a DataBean.
            return response.data as SecondPhoneResponse.DataBean
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
