package state

/**
 * A switch of the sign-up flow that its steps turn on or off; the id step turns it off when it
 * opens. It is on until a step turns it off.
 */
object SignUpState {

    private var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
