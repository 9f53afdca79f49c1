package com.zenrimex.cyvabex.http.model

/**
 * Which provider sends the phone's verification code.
 */
class AuthCodeTypeResponse : BaseResponse<AuthCodeTypeResponse.DataBean>() {
    data class DataBean(val provider: String)

    companion object {
        const val TYPE_FIREBASE = "firebase"
        const val TYPE_YUNPIAN = "yunpian"
    }
}
