/*
 * Response whose data carries a single phone string, fromPhone.
 */
package com.zenrimex.cyvabex.http.model

class GetFromPhoneResponse : BaseResponse<GetFromPhoneResponse.DataBean>() {
    data class DataBean(val fromPhone: String)
}
