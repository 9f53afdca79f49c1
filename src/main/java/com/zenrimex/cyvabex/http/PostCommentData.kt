/*
 * Returns the posted comment, which is response.data itself, when result is RESULT_OK. Any other
 * result throws the ApiException of result and reason as returned by ErrorPropagator.propagate.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.moment.CommentBean
import com.zenrimex.cyvabex.http.model.moment.MomentPostCommentResponse
import error.ApiException
import errors.ErrorPropagator

object PostCommentData {
    fun extractComment(response: MomentPostCommentResponse): CommentBean {
        if (response.result == BaseResponse.RESULT_OK) {
            return response.data
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
