/*
 * Builds the main-thread dispatcher once, on first access to this object. It wraps a Handler on
 * the main Looper, asking for an asynchronous one, and leaves the dispatcher null if any step
 * throws.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.view.Choreographer

@Suppress("DEPRECATION")
private object MainDispatcherLoader {

    /**
     * Any Throwable lands in the catch below and yields null, so readers of this field must handle
     * a missing dispatcher. That includes the API 28+ createAsync reflection, which has no try of
     * its own.
     */
    val mainDispatcher: MainDispatcherBase? = try {
        HandlerDispatcher(
            createHandler(
                android.os.Looper.getMainLooper(),
                true
            )
        )
    } catch (ignore: Throwable) {
        null
    }

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * With [async] set, prefers an asynchronous Handler: through Handler.createAsync on API 28+,
     * otherwise through the hidden constructor, falling back to a plain Handler.
     */
    private fun createHandler(looper: android.os.Looper, async: Boolean): Handler {
        if (async) {
            if (Build.VERSION.SDK_INT >= 28) {
                val m = Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    android.os.Looper::class.java
                )
                return m.invoke(null, looper) as Handler
            } else {
                // Only NoSuchMethodException is absorbed here, which drops through to the plain
                // Handler below. Other reflection failures propagate up to the mainDispatcher
                // catch.
                try {
                    val c = Handler::class.java.getDeclaredConstructor(
                        android.os.Looper::class.java,
                        Handler.Callback::class.java,
                        Boolean::class.javaPrimitiveType
                    )
                    // The arguments match the constructor looked up above: no callback, and async
                    // set to true.
                    return c.newInstance(looper, null, true)
                } catch (ignore: NoSuchMethodException) {
                }

            }
        }
        // Reached when async is false, or when the pre-28 constructor is absent.
        return Handler(looper)
    }
}
