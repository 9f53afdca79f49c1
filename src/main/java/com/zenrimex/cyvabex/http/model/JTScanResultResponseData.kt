/*
 * Wraps one JTScanResult, so its sensitive flag sits one level down.
 */
package com.zenrimex.cyvabex.http.model

data class JTScanResultResponseData(val scanResult: JTScanResult) {
    override fun toString(): String {
        return "JTScanResultResponseData(scanResult=$scanResult)"
    }
}
