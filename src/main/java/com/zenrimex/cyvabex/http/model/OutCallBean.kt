package com.zenrimex.cyvabex.http.model

/**
 * A plan for calls to phone numbers: whether it is paid, until when, its type, and the minutes
 * used of its total. A plan is identified by its type, so the profile's list replaces a stored
 * plan with a new one of the same type.
 */
data class OutCallBean(val isVip: Boolean, val expireTime: Long, val vipType: String) {
    var usedTime: Long = 0
    var totalTime: Long = 0

    override fun equals(other: Any?): Boolean = other is OutCallBean && other.vipType == vipType

    override fun hashCode(): Int = vipType.hashCode()
}
