/*
 * Location point with latitude, longitude and updateTime. The address strings and updateTimeValue,
 * which starts at -1, are declared in the body, so equals, hashCode and toString ignore them.
 */
package com.zenrimex.cyvabex.http.model.livelocation

import androidx.annotation.Keep

@Keep
data class JTLiveLocation(val latitude: Double,
                          val longitude: Double,
                          val updateTime: Long) {
    var addressShort: String? = null
    var addressLong: String? = null
    var updateTimeValue = -1L

    override fun toString(): String {
        return "JTLiveLocation(latitude=$latitude, longitude=$longitude, updateTime=$updateTime)"
    }

}
