/*
 * Response whose payload carries one url string for a file.
 */
package com.zenrimex.cyvabex.http.model.oss

import com.zenrimex.cyvabex.http.model.BaseResponse

class EncryptOSSResponse : BaseResponse<EncryptOSSResponse.DataBean>() {
    data class DataBean(val url: String)
}
