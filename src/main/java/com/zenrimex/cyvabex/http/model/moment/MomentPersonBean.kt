/*
 * Holds a uid and nickName; gender defaults null, birthday to 0.
 */
package com.zenrimex.cyvabex.http.model.moment

import androidx.annotation.Keep

@Keep
data class MomentPersonBean(
    val uid: String,
    val nickName: String,
    val gender: String? = null,
    val birthday: Long = 0L
)
