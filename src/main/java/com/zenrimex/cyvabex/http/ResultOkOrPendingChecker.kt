/*
 * Accepts RESULT_OK and code 4100 from any BaseResponse, and throws an ApiException for every
 * other code.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object ResultOkOrPendingChecker {
    fun isResultOkOrPending(response: BaseResponse<*>): Boolean {
        return when (response.result) {
            // 4100 is accepted but reported as false
            BaseResponse.RESULT_OK, 4100 -> {
                // A false return therefore means 4100, not a failure, because failures never
                // return.
                response.result == BaseResponse.RESULT_OK
            }
            else -> {
                throw Exceptions.propagate(ApiException(response.result, response.reason))
            }
        }
    }
}
