/*
 * Unwraps the cyvabex id list from a GetAvailableCyvaBexIdsResponse, and fails on any result other
 * than RESULT_OK.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.GetAvailableCyvaBexIdsResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object AvailableCyvaBexIdsExtractor {
    fun extractCyvabexIds(
        response: GetAvailableCyvaBexIdsResponse
    ): List<String> {
        if (response.result != BaseResponse.RESULT_OK) {
            // The server's result code and reason go into the ApiException, so callers can tell
            // failures apart.
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }
        return response.data.cyvabexIds
    }
}
