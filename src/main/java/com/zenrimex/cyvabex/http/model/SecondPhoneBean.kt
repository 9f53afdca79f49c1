package com.zenrimex.cyvabex.http.model

/**
 * A second phone number (null until one is given) in a country, with its plan.
 */
data class SecondPhoneBean(
    val phoneNumber: String?,
    val country: String,
    val expireTime: Long,
    val isVip: Boolean,
    val vipType: String
)
