/*
 * Request body carrying a single key string.
 */
package com.zenrimex.cyvabex.http.model

class VerifyQRCodeBody(private val key: String) : BaseBody()
