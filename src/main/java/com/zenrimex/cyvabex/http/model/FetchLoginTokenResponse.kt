/*
 * Response to a login token fetch or refresh. AuthRetryHelper casts its data to DataBean and
 * stores the token in the profile.
 */
package com.zenrimex.cyvabex.http.model

class FetchLoginTokenResponse : BaseResponse<FetchLoginTokenResponse.DataBean?>() {
    class DataBean {
        /**
         * Nullable, and it stays null unless the response sets it.
         */
        var token: String? = null
        var expireTime: Long = 0

        override fun toString(): String {
            return "DataBean{" +
                "token=" + token +
                "expireTime=" + expireTime +
                '}'
        }
    }

    override fun toString(): String {
        return "FetchTokenResponse{" +
            super.toString() +
            '}'
    }

    companion object {
        const val RESULT_INVALID_USER: Int = 0x00B
        const val RESULT_PASSWORD_ERROR: Int = 0x009
        const val RESULT_CALL_ERROR: Int = 0x008
        const val RESULT_REACH_RWD_ERROR_LIMIT: Int = 0x00D
        /**
         * This code and RESULT_INVALID_TOKEN are the two that make AuthRetryHelper log in again
         * with stored credentials after a failed refresh.
         */
        const val RESULT_INVALID_DEVICE: Int = 0x00A
        const val RESULT_INVALID_TOKEN: Int = 0x00C
    }
}
