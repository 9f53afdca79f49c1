package callback

/**
 * A callback with no arguments and no result, run when a step ends (for example a marker animation).
 */
fun interface Action {
    fun invoke()
}
