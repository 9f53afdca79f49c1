/*
 * Response data: the second phones and an outCallList of OutCallBean, whose entries compare equal
 * by vipType alone.
 */
package com.zenrimex.cyvabex.http.model

class SecondPhoneResponse : BaseResponse<SecondPhoneResponse.DataBean>() {
    data class DataBean(
        val secondPhoneList: List<SecondPhoneBean> = ArrayList(),
        val outCallList: List<OutCallBean> = ArrayList()
    )
}
