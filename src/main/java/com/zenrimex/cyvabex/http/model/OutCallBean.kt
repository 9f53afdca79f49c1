package com.zenrimex.cyvabex.http.model

/**
 * A plan for calls to phone numbers: whether it is paid, until when, and its type.
 */
data class OutCallBean(val isVip: Boolean, val expireTime: Long, val vipType: String)
