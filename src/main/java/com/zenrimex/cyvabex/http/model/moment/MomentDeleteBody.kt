/*
 * Holds one moment id privately, so only toString, equals and hashCode expose it.
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentDeleteBody(
    private val momentId: String, //动态ID
)
