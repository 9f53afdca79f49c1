/*
 * Unwraps the OSS entry list from an OSSResponse, and rejects both a result other than RESULT_OK
 * and an empty list.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.oss.OSSResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object OssListExtractor {
    fun extractOssList(response: OSSResponse): List<OSSResponse.GetOSSDataBean> {
        if (response.result != BaseResponse.RESULT_OK) {
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }

        // A RESULT_OK response with zero entries still fails, with an ApiException that holds only
        // a message, so a returned list always has at least one entry.
        if (response.data.ossList.isEmpty()) {
            throw Exceptions.propagate(ApiException("No OSS list"))
        }

        return response.data.ossList
    }
}
