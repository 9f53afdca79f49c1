/*
 * Extracts data.sharingList from a live-location query response when result is RESULT_OK. Any
 * other result yields no list and instead throws the ApiException, built from result and reason,
 * that ErrorPropagator.propagate returns.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationQueryResponse
import error.ApiException
import errors.ErrorPropagator

object LiveLocationSharingList {
    fun extractSharingList(response: JTLiveLocationQueryResponse): List<JTLiveLocationSharing> {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.sharingList
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
