/*
 * Reports the scan's sensitive flag on RESULT_OK, so false means an OK response whose content is
 * not sensitive. A failed result throws the propagated ApiException instead.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.JTScanResultResponse
import error.ApiException
import errors.ErrorPropagator

object ScanSensitiveCheck {
    fun checkSensitive(response: JTScanResultResponse): Boolean {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data.scanResult.sensitive
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
