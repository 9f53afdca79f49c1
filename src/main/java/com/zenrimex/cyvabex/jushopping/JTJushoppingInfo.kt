/*
 * Bundles banner, IM and gift info into one value that @Keep protects from code shrinking.
 */
package com.zenrimex.cyvabex.jushopping

import androidx.annotation.Keep

@Keep
data class JTJushoppingInfo(
    val bannerInfo: JTJushoppingBannerInfo,
    val imInfo: JTJushoppingIMInfo,
    val giftInfo: JTJushoppingGiftInfo
)
