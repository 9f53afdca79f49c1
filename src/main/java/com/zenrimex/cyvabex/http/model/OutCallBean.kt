package com.zenrimex.cyvabex.http.model

/**
 * A plan for calls to phone numbers: whether it is paid, until when, its type, and the call time
 * used of the total (JTProfileManager keeps the larger of the stored and the new times).
 */
data class OutCallBean(
    val isVip: Boolean, val expireTime: Long, val vipType: String,
    var usedTime: Long = 0, var totalTime: Long = 0
)
