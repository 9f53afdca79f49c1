/*
 * Response data: a list of phone number strings, empty by constructor default.
 */
package com.zenrimex.cyvabex.http.model

class SecondPhoneAvailablePhoneResponse : BaseResponse<SecondPhoneAvailablePhoneResponse.DataBean>() {
    data class DataBean(val phoneNumberList: List<String> = ArrayList())
}
