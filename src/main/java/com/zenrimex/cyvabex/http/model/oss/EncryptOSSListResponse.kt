/*
 * Response whose payload lists file urls; Kotlin construction defaults the list to empty.
 */
package com.zenrimex.cyvabex.http.model.oss

import com.zenrimex.cyvabex.http.model.BaseResponse

class EncryptOSSListResponse : BaseResponse<EncryptOSSListResponse.DataBean>() {
    data class DataBean(val fileList: List<FileBean> = ArrayList())

    data class FileBean(val fileUrl: String)
}
