/*
 * Maps a response to true on result 1 and throws for every other result.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object RateLimitedResultChecker {
    fun checkRateLimitedResult(
        response: BaseResponse<*>
    ): Boolean {
        return when (response.result) {
            1 -> true
            // Server-side rate limit
            42900 -> {
                throw Exceptions.propagate(ApiException(4, "request too many times"))
            }
            else -> {
                // Any other failure becomes code -141 and keeps only the server's reason text.
                throw Exceptions.propagate(ApiException(-141, response.reason))
            }
        }
    }
}
