/*
 * Describes when a remote IM system message applies, with a required check time and activity ID
 * and optional filters and time limits.
 */
package com.zenrimex.cyvabex.im

import androidx.annotation.Keep

@Keep
data class JTRemoteImSystemTriggerInfo(
    val checkTime: String,
    val activityId: String,
    val inVipTypes: List<String>?,
    val exActivityIds: List<String>?,
    val inActivityIds: List<String>?,
    val beginTime: Long?,
    val endTime: Long?,
    val expireTime: Long?,
    val activeDays: Int?,
)
