/*
 * Carries a single familyId string, which toString prints in single quotes.
 */
package com.zenrimex.cyvabex.http.model

data class JTFamilyIdResponseData(val familyId: String) {
    override fun toString(): String {
        return "JTFamilyIdResponseData(familyId='$familyId')"
    }
}
