/*
 * Describes one moment file; @JvmOverloads gives Java callers constructors that omit trailing
 * defaulted parameters, such as -1 sizes.
 */
package com.zenrimex.cyvabex.http.model.moment

import androidx.annotation.Keep

@Keep
data class MomentFileBean @JvmOverloads constructor(
    val fileUrl: String,
    val videoSec: Long = -1,
    val fileSize: Long = -1,
    val fileProvider: String? = null,
    val fileWidth: Int = -1,
    val fileHeight: Int = -1,
    val fileMd5: String? = null,
    val fileSuffix: String? = null
)
