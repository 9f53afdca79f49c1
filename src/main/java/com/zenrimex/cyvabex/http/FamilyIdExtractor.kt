/*
 * Unwraps the family id from a JTFamilyIdResponse, and throws an ApiException with the result code
 * and reason when the result is not RESULT_OK.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.JTFamilyIdResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object FamilyIdExtractor {
    fun extractFamilyId(response: JTFamilyIdResponse): String {
        if (response.result != BaseResponse.RESULT_OK) {
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }
        return response.data.familyId
    }
}
