/*
 * Holds a moment id, like status and emoji; likeSource defaults to "moment".
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentLikeBody(
    private val momentId: String,
    private val likeStatus: Boolean,
    private val likeEmoji: String,
    private val likeSource: String = "moment"
)
