/*
 * Validates a response of any payload type without reading its data. The method never returns
 * false, since every result other than RESULT_OK throws the propagated ApiException.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import errors.ErrorPropagator

// 基础结果校验：result != 1 抛异常，否则返回 true
object BaseResultCheck {
    fun checkResult(response: BaseResponse<*>): Boolean {
        if (response.result == BaseResponse.RESULT_OK) {
            return true
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
