/*
 * Message entry with identifier, title, image, and optional link and button text.
 */
package com.zenrimex.cyvabex.jushopping

import androidx.annotation.Keep

@Keep
data class JTJushoppingIMInfo(
    val imdnId: String,
    val title: String,
    val imgUrl: String,
    val linkUrl: String?,
    val buttonText: String?
)
