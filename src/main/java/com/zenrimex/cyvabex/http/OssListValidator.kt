/*
 * Checks an OSSListResponse and returns nothing: it throws on a result other than RESULT_OK, then
 * on an empty file list, then on an empty provider list.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.oss.OSSListResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object OssListValidator {
    fun validateOssListResponse(response: OSSListResponse) {
        if (response.result != BaseResponse.RESULT_OK) {
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }

        // Because the checks run in this order, a response missing both lists reports the file
        // list.
        if (response.data.fileList.isEmpty()) {
            throw Exceptions.propagate(ApiException("No OSS file list"))
        }

        if (response.data.ossList.isEmpty()) {
            throw Exceptions.propagate(ApiException("No OSS provider list"))
        }
    }
}
