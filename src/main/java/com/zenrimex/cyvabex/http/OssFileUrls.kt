/*
 * Flattens an encrypted OSS file-list response into its file URLs on RESULT_OK. Otherwise it
 * throws the propagated ApiException of result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.oss.EncryptOSSListResponse
import error.ApiException
import errors.ErrorPropagator

object OssFileUrls {
    fun extractFileUrls(response: EncryptOSSListResponse): ArrayList<String> {
        if (response.result == BaseResponse.RESULT_OK) {
            // The list is filled in fileList order: two entries give two URLs at matching
            // positions, and an empty fileList gives an empty list.
            val urlList = ArrayList<String>()
            for (dataBean in response.data.fileList) {
                urlList.add(dataBean.fileUrl)
            }
            return urlList
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
