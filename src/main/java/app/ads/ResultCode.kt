/*
 * Wraps one integer code, and its companion object has no members.
 */
package app.ads

class ResultCode(val code: Int) {
    companion object
}
