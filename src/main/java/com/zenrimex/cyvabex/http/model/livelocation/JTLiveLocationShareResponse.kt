/*
 * Response typed to JTLiveLocationShareResponseData, adding nothing to BaseResponse.
 */
package com.zenrimex.cyvabex.http.model.livelocation

import com.zenrimex.cyvabex.http.model.BaseResponse

class JTLiveLocationShareResponse : BaseResponse<JTLiveLocationShareResponseData>()
