/*
 * Names one comment by its moment id and comment uuid, both private.
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentDeleteCommentBody(
    private val momentId: String, // 动态ID
    private val commentUuid: String, //评论ID
)
