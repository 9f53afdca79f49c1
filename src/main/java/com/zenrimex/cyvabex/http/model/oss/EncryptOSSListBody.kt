/*
 * Request body listing files, each by md5 and url, for one storage provider.
 */
package com.zenrimex.cyvabex.http.model.oss

import com.zenrimex.cyvabex.http.model.BaseBody
import com.zenrimex.cyvabex.profile.JTProfileManager

class EncryptOSSListBody(private val provider: String, private val fileList: List<OSSFile>) : BaseBody() {
    /**
     * Read once, at construction, so a later change of user does not alter it.
     */
    private val uid: String = JTProfileManager.getInstance().getUserId()

    data class OSSFile(val md5: String?, val url: String?)
}
