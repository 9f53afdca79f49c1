/*
 * Timeline request body holding optional create-time bounds, the count num and the moment types to
 * include.
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentTimelineBody(
    private val maxCreateTime: String?,
    private val minCreateTime: String?,
    private val num: Long,
    private val momentTypeList: List<String>,
)
