/*
 * Request body of a phone and a usage. setCyvabexId returns this, so it chains after the
 * constructor.
 */
package com.zenrimex.cyvabex.http.model

class MembershipBody(private val phone: String, private val usage: String) : BaseBody() {
    private var cyvabexId: String? = null

    fun setCyvabexId(cyvabexId: String?): MembershipBody {
        this.cyvabexId = cyvabexId
        return this
    }
}
