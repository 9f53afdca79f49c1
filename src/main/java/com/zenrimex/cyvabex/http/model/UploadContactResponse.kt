/*
 * Response data: a version number and a phoneToUid map of strings.
 */
package com.zenrimex.cyvabex.http.model

class UploadContactResponse : BaseResponse<UploadContactResponse.DataBean>() {
    data class DataBean(val version: Long, val phoneToUid: Map<String, String> = HashMap())
}
