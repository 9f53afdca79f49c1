/*
 * Wraps one share-status string; the data class supplies equals, hashCode and copy.
 */
package com.zenrimex.cyvabex.http.model.livelocation

data class JTLiveLocationStatusBody(
    val shareStatus: String
)
