/*
 * Describes the sending side of a sharing as an ack flag, a status string and a uid.
 */
package com.zenrimex.cyvabex.http.model.livelocation

data class JTLiveLocationFromUser(
    val ack: Boolean,
    val shareStatus: String,
    val uid: String
) {
    override fun toString(): String {
        return "JTLiveLocationFromUser(ack=$ack, shareStatus=$shareStatus, uid=$uid)"
    }
}
