/*
 * Holds a friend's uid with an optional uri and nickname, nested as friend in
 * JTIMParentalControlUserDataBean.
 */
package com.zenrimex.cyvabex.im.sensitivity

import androidx.annotation.Keep

@Keep
data class JTFriendBean(
    val uid: String,
    val uri: String?,
    val nickName: String?,
)
