/*
 * Wraps a private list of moment ids, and nothing here rejects an empty list.
 */
package com.zenrimex.cyvabex.http.model.moment

data class MomentDetailBody(
    private val momentIdList: List<String>
)
