/*
 * Request body of a phone and a type string, set at construction.
 */
package com.zenrimex.cyvabex.http.model

class SendSMSCodeBody(private val phone: String, private val type: String) : BaseBody()
