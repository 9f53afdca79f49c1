/*
 * Response data: a list of id strings, empty by constructor default.
 */
package com.zenrimex.cyvabex.http.model

class GetAvailableCyvaBexIdsResponse : BaseResponse<GetAvailableCyvaBexIdsResponse.DataBean>() {
    data class DataBean(val cyvabexIds: List<String> = ArrayList())
}
