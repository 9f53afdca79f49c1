package job

import java.util.concurrent.CancellationException

/**
 * Cancels a coroutine from inside [scope] (e.g. a time-out); the scope that raised it can tell it
 * from a failure of the block.
 */
class ScopeException(message: String, @JvmField val scope: Any?) : CancellationException(message)
