package billing

/**
 * Where the billing code writes its debug lines.
 */
interface Logger {

    fun log(tag: String, msg: String)

    fun d(tag: String, msg: String) = log(tag, msg)
}
