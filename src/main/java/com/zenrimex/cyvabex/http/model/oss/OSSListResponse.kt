package com.zenrimex.cyvabex.http.model.oss

import com.zenrimex.cyvabex.http.model.BaseResponse

/**
 * Where to upload each file of a batch, and the providers to try.
 */
class OSSListResponse : BaseResponse<OSSListResponse.DataBean>() {
    data class DataBean(
        val fileList: List<OSSResponse.GetOSSDataBean> = ArrayList(),
        val ossList: List<String> = ArrayList()
    )
}
