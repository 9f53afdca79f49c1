package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.moment.MomentDetailResponse
import error.ApiException
import errors.ErrorPropagator

object MomentDetailList : (MomentDetailResponse) -> List<*> {
    override fun invoke(response: MomentDetailResponse): List<*> {
        if (response.result == 1) {
            // An empty momentList is still a success; only a non-1 result throws.
            return response.data.momentList
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
