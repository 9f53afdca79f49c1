/*
 * Response typed to JTFamilyIdResponseData, adding nothing to BaseResponse.
 */
package com.zenrimex.cyvabex.http.model

class JTFamilyIdResponse : BaseResponse<JTFamilyIdResponseData>()
