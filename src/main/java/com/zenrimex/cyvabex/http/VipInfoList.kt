/*
 * Returns data.vipInfos from a GetVipInfosResponse whose result is 1. Other codes never reach data
 * and throw what ErrorPropagator.propagate gives for an ApiException of result and reason.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.GetVipInfosResponse
import error.ApiException
import errors.ErrorPropagator

object VipInfoList {
    fun extractVipInfos(response: GetVipInfosResponse): List<GetVipInfosResponse.VipInfoBean> {
        if (response.result == 1) {
            return response.data.vipInfos
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
