/*
 * Holds one boolean flag, sensitive, which toString prints.
 */
package com.zenrimex.cyvabex.http.model

data class JTScanResult constructor(val sensitive: Boolean){
    override fun toString(): String {
        return "JTScanResult(sensitive=$sensitive)"
    }
}
