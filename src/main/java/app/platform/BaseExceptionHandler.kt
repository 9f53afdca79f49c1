package app.platform

/**
 * Attaches an exception to the one that caused it. This base form looks Throwable.addSuppressed
 * up by reflection and does nothing on a runtime that lacks it.
 */
abstract class BaseExceptionHandler {
    open fun handleException(cause: Throwable, exception: Throwable) {
        val addSuppressed = try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
        addSuppressed?.invoke(cause, exception)
    }
}
