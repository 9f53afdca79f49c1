/*
 * Request body for getting a phone number to call from, for a call to toPhone.
 */
package com.zenrimex.cyvabex.http.model

import com.zenrimex.cyvabex.profile.JTProfileManager

class GetFromPhoneBody(
    val toPhone: String,
    /**
     * @see GetFromPhoneBody.TYPE_OUT_CALL
     * @see GetFromPhoneBody.TYPE_TO_PHONE
     */
    val type: String,
    val fromPhone: String?
) : BaseBody() {
    /**
     * Read from the profile manager when the body is built. It is not part of toString.
     */
    val uid: String = JTProfileManager.getInstance().getUeUid()

    override fun toString(): String {
        return "GetFromPhoneBody(" +
            "toPhone='" + toPhone + '\'' +
            ", type='" + type + '\'' +
            ", fromPhone='" + fromPhone + '\'' +
            ")"
    }

    companion object {
        const val TYPE_OUT_CALL: String = "outCall"
        const val TYPE_PARENT_OUT_CALL: String = "parentOutCall"
        const val TYPE_TO_PHONE: String = "toPhone"
    }
}
