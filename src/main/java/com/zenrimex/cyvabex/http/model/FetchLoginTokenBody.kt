/*
 * Builds the login token request body. The password is RSA-encrypted with the embedded public key
 * when the body is built, so the object keeps only the ciphertext.
 */
package com.zenrimex.cyvabex.http.model

import app.util2.CryptoUtils

class FetchLoginTokenBody(relationId: String, relationType: String, password: String, verified: Boolean) : BaseBody() {
    private val relation: RelationBean = RelationBean(relationId, relationType)
    private val pwd: String = CryptoUtils.rsaEncrypt(password, PUBLIC_KEY)
    /**
     * deviceId comes from BaseBody, whose initializers run before these, so it is already set.
     * verified becomes 1 when true and 0 when false.
     */
    private val device: DeviceBean = DeviceBean(deviceId, if (verified) DEVICE_VERIFIED else DEVICE_NOT_VERIFIED)

    data class RelationBean(val relationId: String, val relationType: String)

    data class DeviceBean(val deviceId: String, val verified: Int)

    fun getPwd(): String {
        return pwd
    }

    fun getRelation(): RelationBean {
        return relation
    }

    fun getDevice(): DeviceBean {
        return device
    }

    /**
     * Prints the encrypted password, never the plain one, because only pwd is held.
     */
    override fun toString(): String {
        return "FetchLoginTokenBody{" +
            "relation=" + relation +
            ", pwd=" + pwd +
            ", device=" + device +
            '}'
    }

    companion object {
        const val DEVICE_NOT_VERIFIED: Int = 0
        const val DEVICE_VERIFIED: Int = 1
        private const val PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC52MBSrnC/1O0NlMOZAe1uk7GsjDRXH9Nu" +
                "aVpSM+ZeQ0Lx6fsBns3Ct5b9pu7/jkVhhYXErTcJArXWzsvrcxQiIS9wVHxZqV//YkYccBfj" +
                "PrSygKOpEu7NLUANvcgVFCKRXN0s4Y3P1pBgN2035Nt759X4wWPj/+sHoh/1QwoK0QIDAQAB"
    }
}
