package com.zenrimex.cyvabex.http.model

/**
 * The link of a new QR code; isSuccess and url are read from the response's data.
 */
class GetQRCodeResponse : BaseResponse<GetQRCodeResponse.DataBean?>() {
    data class DataBean(val isSuccess: Boolean, val url: String)

    val isSuccess: Boolean
        get() = result == RESULT_OK && data?.isSuccess == true

    val url: String
        get() = data?.url ?: ""
}
