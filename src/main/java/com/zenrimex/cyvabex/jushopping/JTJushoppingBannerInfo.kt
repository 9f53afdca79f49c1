/*
 * Banner content with a colour string, image URL, title and subtitle.
 */
package com.zenrimex.cyvabex.jushopping

import androidx.annotation.Keep

@Keep
data class JTJushoppingBannerInfo(
    val bgColor: String,
    val imgUrl: String,
    val title: String,
    val subTitle: String
)
