/*
 * Maps a UploadContactResponse with result RESULT_OK to a ValuePair of its version and phoneToUid
 * data, and throws an ApiException otherwise.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.UploadContactResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions
import tuples.ValuePair

object UploadContactMapper {
    fun mapUploadContact(
        response: UploadContactResponse
    ): ValuePair {
        return if (response.result == BaseResponse.RESULT_OK) {
            ValuePair(response.data.version, response.data.phoneToUid)
        } else {
            // Unlike the other checks, this one drops the server's result code and uses -102,
            // keeping only the reason.
            throw Exceptions.propagate(ApiException(-102, response.reason))
        }
    }
}
