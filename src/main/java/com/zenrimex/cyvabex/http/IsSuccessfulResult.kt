/*
 * Gives a non-throwing test that is true exactly when result equals BaseResponse.RESULT_OK; reason
 * is ignored.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse

object IsSuccessfulResult {
    fun isSuccessful(response: BaseResponse<*>): Boolean {
        return response.result == BaseResponse.RESULT_OK
    }
}
