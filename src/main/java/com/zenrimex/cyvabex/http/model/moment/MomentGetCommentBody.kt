/*
 * Holds a moment id plus optional commentUuid and num, defaulting null.
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentGetCommentBody(
    private val momentId: String,
    private val commentUuid: String? = null,
    private val num: Int? = null
)
