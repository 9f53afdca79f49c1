package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import exceptions.ExceptionPropagator

object SmsCodeResultChecker {
    fun checkSmsCodeResult(
        response: BaseResponse
    ): Boolean {
        when (response.result) {
            1 -> return true
            // 40031 and 40032 both become code 3, so callers cannot tell them apart.
            40031, 40032 -> {
                throw ExceptionPropagator.propagate(ApiException(3, "sms code expired"))
            }
            40033 -> {
                throw ExceptionPropagator.propagate(ApiException(2, "sms code error"))
            }
            else -> {
                // Unlisted results keep the server reason under code -141.
                throw ExceptionPropagator.propagate(ApiException(-141, response.reason))
            }
        }
    }
}
