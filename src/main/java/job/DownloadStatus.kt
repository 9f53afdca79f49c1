package job

/**
 * The state of a coroutine that ended with [exception], kept apart from a returned value.
 */
open class DownloadStatus(@JvmField val exception: Throwable) {
    override fun toString(): String = "DownloadStatus[$exception]"
}
