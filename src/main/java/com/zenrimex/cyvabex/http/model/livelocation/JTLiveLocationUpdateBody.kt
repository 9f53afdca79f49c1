/*
 * Request body holding one live-location position as longitude and latitude.
 */
package com.zenrimex.cyvabex.http.model.livelocation

data class JTLiveLocationUpdateBody(val longitude: Double, val latitude: Double)
