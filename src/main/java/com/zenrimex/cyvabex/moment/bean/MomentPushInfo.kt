/*
 * Holds a push message's type and two key strings, kept from shrinking.
 */
package com.zenrimex.cyvabex.moment.bean

import androidx.annotation.Keep

@Keep
data class MomentPushInfo(val pushType: String, val infoTypeKey: String, val infoKey: String)
