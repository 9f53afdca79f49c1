/*
 * Request body for a batch of files: a usage label, the providers offered, and for each file its
 * md5, type, key, video length and size, with the uid read from the profile once, at construction.
 */
package com.zenrimex.cyvabex.http.model.oss

import com.zenrimex.cyvabex.http.model.BaseBody
import com.zenrimex.cyvabex.profile.JTProfileManager

class OSSListBody(private val usage: String, private val ossList: List<OSSType>, private val fileInfo: List<OSSFile>) : BaseBody() {
    private val uid: String = JTProfileManager.getInstance().getUserId()

    data class OSSType(val provider: String)

    data class OSSFile(
        val md5: String?,
        val fileType: String?,
        val fileKey: String?,
        val videoSec: Long,
        val width: Int,
        val height: Int
    )
}
