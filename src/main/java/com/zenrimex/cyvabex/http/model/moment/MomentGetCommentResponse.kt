/*
 * Binds BaseResponse's payload type to MomentGetCommentData, so the parser knows its shape.
 */
package com.zenrimex.cyvabex.http.model.moment

import com.zenrimex.cyvabex.http.model.BaseResponse

class MomentGetCommentResponse : BaseResponse<MomentGetCommentData>()
