/*
 * Pairs a CommentBean list with a moreComment flag; @Keep preserves names.
 */
package com.zenrimex.cyvabex.http.model.moment

import androidx.annotation.Keep

@Keep
data class MomentGetCommentData(
    val moreComment: Boolean,
    val commentList: List<CommentBean>
)
