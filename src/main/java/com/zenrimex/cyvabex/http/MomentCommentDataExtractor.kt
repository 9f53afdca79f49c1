/*
 * Returns the comment data of a MomentGetCommentResponse when its result is RESULT_OK, and
 * otherwise throws an ApiException with the result code and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentData
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object MomentCommentDataExtractor {
    fun extractCommentData(
        response: MomentGetCommentResponse
    ): MomentGetCommentData {
        return if (response.result == BaseResponse.RESULT_OK) {
            response.data
        } else {
            // The data field is never read when the result is not RESULT_OK.
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }
    }
}
