/*
 * Links a MomentPersonBean to its likeEmoji, which may be null.
 */
package com.zenrimex.cyvabex.http.model.moment

import androidx.annotation.Keep

@Keep
data class MomentLikeBean(
    val likeEmoji: String?,
    val user: MomentPersonBean
)
