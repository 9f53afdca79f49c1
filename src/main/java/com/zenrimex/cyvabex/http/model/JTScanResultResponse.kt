/*
 * Response typed to JTScanResultResponseData, adding nothing to BaseResponse.
 */
package com.zenrimex.cyvabex.http.model

class JTScanResultResponse : BaseResponse<JTScanResultResponseData>()
