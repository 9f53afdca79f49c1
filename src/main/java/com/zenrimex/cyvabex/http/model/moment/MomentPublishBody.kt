/*
 * Request body for publishing a moment, with files, an optional link and description, and a source
 * defaulting to "moment".
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentPublishBody(
    private val momentUuid: String,
    private val momentType: String,
    private val fileList: List<MomentFileBean>,
    private val link: MomentLinkBean?,
    private val description: String?,
    private val momentSource: String = "moment",
)
