/*
 * Extends BaseBody with a key, a string-to-string map and an integer validityPeriod, all printed
 * by toString.
 */
package com.zenrimex.cyvabex.http.model

class ModifyQRCodeBody(val key: String, val info: Map<String, String>, val validityPeriod: Int) : BaseBody() {

    override fun toString(): String {
        return "ModifyQRCodeBody(key='$key', info=$info, validityPeriod=$validityPeriod)"
    }
}
