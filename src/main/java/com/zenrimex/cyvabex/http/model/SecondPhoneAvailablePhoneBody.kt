/*
 * Request body of a quantity and an untyped, nullable setting object.
 */
package com.zenrimex.cyvabex.http.model

class SecondPhoneAvailablePhoneBody(private val quantity: Int, private val setting: Any?) : BaseBody()
