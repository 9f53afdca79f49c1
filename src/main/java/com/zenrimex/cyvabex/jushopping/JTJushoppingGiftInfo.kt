/*
 * Gift content with title, optional side images, colour strings, and a yearly-VIP gift flag.
 */
package com.zenrimex.cyvabex.jushopping

import androidx.annotation.Keep

@Keep
data class JTJushoppingGiftInfo(
    val giftForYearlyVip: Boolean,
    val title: String,
    val leftImgUrl: String?,
    val rightImgUrl: String?,
    val foregroundColor: String,
    val backgroundColor: String
)
