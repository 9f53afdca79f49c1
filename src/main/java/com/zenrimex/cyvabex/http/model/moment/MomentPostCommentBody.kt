/*
 * Holds a moment id, comment uuid and text; toUid may be null.
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentPostCommentBody(
    private val momentId: String,
    private val commentUuid: String,
    private val commentInfo: String,
    private val toUid: String?
)
