/*
 * Request body of a phone, a type and a code string.
 */
package com.zenrimex.cyvabex.http.model

class VerifySMSCodeBody(private val phone: String, private val type: String, private val code: String) : BaseBody()
