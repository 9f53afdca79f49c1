/*
 * Request body holding a birthday and a full name, both set at construction.
 */
package com.zenrimex.cyvabex.http.model

class GetAvailableCyvaBexIdsBody(private val birthday: String, private val fullName: String) : BaseBody()
