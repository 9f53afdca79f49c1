/*
 * Returns true for a MembershipResponse with result 1. There is no false path, because any other
 * code is thrown via ErrorPropagator.propagate as an ApiException.
 */
package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.http.model.MembershipResponse
import error.ApiException
import errors.ErrorPropagator

object MembershipCheck {
    fun checkMembership(response: MembershipResponse): Boolean {
        if (response.result == 1) {
            return true
        } else {
            throw ErrorPropagator.propagate(ApiException(response.result, response.reason))
        }
    }
}
