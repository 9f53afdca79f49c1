/*
 * Tests whether a BaseResponse carries RESULT_OK, and returns false instead of throwing when it
 * does not.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse

object ResultSuccessPredicate {
    fun isResultSuccess(response: BaseResponse<*>): Boolean {
        return response.result == BaseResponse.RESULT_OK
    }
}
