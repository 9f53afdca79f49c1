package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.UploadContactResponse
import error.ApiException
import exceptions.ExceptionPropagator
import tuples.ValuePair

object UploadContactMapper {
    fun mapUploadContact(
        response: UploadContactResponse
    ): ValuePair {
        // Failure always throws code -102 with the server reason; the server result code is
        // dropped.
        return if (response.result == 1) {
            ValuePair(response.data.version, response.data.phoneToUid)
        } else {
            throw ExceptionPropagator.propagate(ApiException(-102, response.reason))
        }
    }
}
