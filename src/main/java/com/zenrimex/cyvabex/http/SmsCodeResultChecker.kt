/*
 * Translates SMS verification results into the app's own ApiException codes.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object SmsCodeResultChecker {
    fun checkSmsCodeResult(
        response: BaseResponse<*>
    ): Boolean {
        when (response.result) {
            1 -> return true
            // For example, server results 40031 and 40032 both become code 3, 40033 becomes code
            // 2, and anything else becomes -141 with the server's reason.
            40031, 40032 -> {
                throw Exceptions.propagate(ApiException(3, "sms code expired"))
            }
            40033 -> {
                throw Exceptions.propagate(ApiException(2, "sms code error"))
            }
            else -> {
                throw Exceptions.propagate(ApiException(-141, response.reason))
            }
        }
    }
}
