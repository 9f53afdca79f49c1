/*
 * Wraps a list of JTLiveLocationSharing entries. toString prints each entry through its own
 * toString.
 */
package com.zenrimex.cyvabex.http.model.livelocation

data class JTLiveLocationQueryResponseData(
    val sharingList: List<JTLiveLocationSharing>
) {
    override fun toString(): String {
        return "JTLiveLocationQueryResponseData(sharingList=$sharingList)"
    }
}
