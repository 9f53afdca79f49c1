package com.zenrimex.cyvabex.http.model

/**
 * A plan for calls to phone numbers: whether it is paid, until when, its type, and the minutes
 * used of its total (as the VIP info reply carries them).
 */
data class OutCallBean(val isVip: Boolean, val expireTime: Long, val vipType: String, val usedTime: Long = 0, val totalTime: Long = 0)
