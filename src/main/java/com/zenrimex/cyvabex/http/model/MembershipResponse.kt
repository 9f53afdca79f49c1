/*
 * Response whose data is left untyped as Any, possibly null.
 */
package com.zenrimex.cyvabex.http.model

class MembershipResponse : BaseResponse<Any?>()
