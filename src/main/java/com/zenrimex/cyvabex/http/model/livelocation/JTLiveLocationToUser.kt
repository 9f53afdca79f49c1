/*
 * Groups one user's nullable location with their nickname, share status and uid.
 */
package com.zenrimex.cyvabex.http.model.livelocation

import com.zenrimex.cyvabex.friend.ServerFriend

data class JTLiveLocationToUser(
    val location: JTLiveLocation?,
    val nickName: String,
    val shareStatus: String,
    val uid: String,
) {
    var zIndex: Float = 1f
    /**
     * Reading this before it is assigned throws; like zIndex, it is left out of equals and copy.
     */
    lateinit var serverFriend: ServerFriend
}
