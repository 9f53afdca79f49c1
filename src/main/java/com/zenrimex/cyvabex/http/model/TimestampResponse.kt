package com.zenrimex.cyvabex.http.model

/**
 * The server's time for a request that sent the device's local time.
 */
class TimestampResponse : BaseResponse<TimestampResponse.DataBean>() {
    data class DataBean(val localTime: Long, val serverTime: Long)
}
