/*
 * Declares an active check, a feature enum and a session id holder.
 */
package app.session

interface Session{
    fun isActive():Boolean
    enum class SessionFeature{
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI
    }
    data class SessionDetails(val sessionId: String)
}
