package com.zenrimex.cyvabex.http.model

/**
 * A QR code's state (code 1041: already used) and what it carries.
 */
class VerifyQRCodeResponse : BaseResponse<VerifyQRCodeResponse.DataBean?>() {
    data class DataBean(val code: Int, val info: QRCodeInfo?)

    data class QRCodeInfo(
        val key: String,
        val codeType: String,
        val uid: String,
        val info: Map<String, Any?> = HashMap(),
        val expireTime: Long
    )

    val code: Int
        get() = data?.code ?: result

    val info: QRCodeInfo?
        get() = data?.info
}
