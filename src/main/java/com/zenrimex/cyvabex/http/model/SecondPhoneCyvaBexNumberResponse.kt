/*
 * Response whose data wraps one SecondPhoneBean under the field secondPhone.
 */
package com.zenrimex.cyvabex.http.model

class SecondPhoneCyvaBexNumberResponse : BaseResponse<SecondPhoneCyvaBexNumberResponse.DataBean>() {
    data class DataBean(val secondPhone: SecondPhoneBean)
}
