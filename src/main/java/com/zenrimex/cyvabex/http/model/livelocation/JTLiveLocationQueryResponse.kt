/*
 * Response typed to JTLiveLocationQueryResponseData, adding nothing to BaseResponse.
 */
package com.zenrimex.cyvabex.http.model.livelocation

import com.zenrimex.cyvabex.http.model.BaseResponse

class JTLiveLocationQueryResponse : BaseResponse<JTLiveLocationQueryResponseData>()
