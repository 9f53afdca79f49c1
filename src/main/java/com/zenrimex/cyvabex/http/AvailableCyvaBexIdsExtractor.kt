package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.GetAvailableCyvaBexIdsResponse
import error.ApiException
import exceptions.ExceptionPropagator

object AvailableCyvaBexIdsExtractor {
    fun extractCyvabexIds(
        response: GetAvailableCyvaBexIdsResponse
    ): List<String> {
        // Any result other than 1 throws with the server's own result and reason.
        if (response.result != 1) {
            throw ExceptionPropagator.propagate(ApiException(response.result, response.reason))
        }
        return response.data.cyvabexIds
    }
}
