package com.zenrimex.cyvabex.http.model.oss

import com.zenrimex.cyvabex.http.model.BaseResponse

/**
 * Where to upload one file: each entry names a provider and its target.
 */
class OSSResponse : BaseResponse<OSSResponse.DataBean>() {
    data class DataBean(val ossList: List<GetOSSDataBean> = ArrayList())

    data class GetOSSDataBean(
        val provider: String,
        val endPoint: String?,
        val accessKeyId: String?,
        val accessKeySecret: String?,
        val securityToken: String?,
        val bucketName: String?,
        val absolutePath: String?,
        val fileUrl: String?
    )
}
