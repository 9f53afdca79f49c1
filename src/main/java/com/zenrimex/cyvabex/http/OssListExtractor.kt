package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.oss.OSSResponse
import error.ApiException
import exceptions.ExceptionPropagator

object OssListExtractor {
    fun extractOssList(response: OSSResponse): List<OSSResponse.GetOSSDataBean> {
        if (response.result != 1) {
            throw ExceptionPropagator.propagate(ApiException(response.result, response.reason))
        }

        // A success result with an empty list still throws, so the returned list is never empty.
        if (response.data.ossList.isEmpty()) {
            throw ExceptionPropagator.propagate(ApiException("No OSS list"))
        }

        return response.data.ossList
    }
}
