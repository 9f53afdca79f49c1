/*
 * Checks only the result code of any BaseResponse and ignores its data.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object ResultCheckerVoid {
    fun checkResultOnly(response: BaseResponse<*>): Boolean {
        // Returns true on RESULT_OK and never false; every other code throws an ApiException.
        return if (response.result != BaseResponse.RESULT_OK) {
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        } else {
            true
        }
    }
}
