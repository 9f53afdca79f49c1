/*
 * Holds a phone number, an integer type and an optional code.
 */
package app.sms

data class AutoSmsCodeVerifiedEvent(
    val phoneNumber: String,
    val type: Int,
    val code: String?
)
