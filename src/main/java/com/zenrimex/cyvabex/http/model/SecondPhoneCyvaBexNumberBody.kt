/*
 * Request body of a vipType, an outPhone and a nullable, untyped setting.
 */
package com.zenrimex.cyvabex.http.model

class SecondPhoneCyvaBexNumberBody(
    private val vipType: String,
    private val outPhone: String,
    private val setting: Any?
) : BaseBody()
