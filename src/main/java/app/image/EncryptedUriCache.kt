package app.image

/**
 * 加密文件 URI 缓存，封装所有 encrypted:// 相关操作。
 */
internal object EncryptedUriCache {
    /** uri -> 本地文件路径 */
    private val cache = HashMap<String, String>()

    @JvmStatic
    fun putFilePath(uri: String, filePath: String) {
        cache[uri] = filePath
    }

    @JvmStatic
    fun getFilePath(uri: String): String? = cache[uri]

    /** Whether a local file is known for [uri] (one uploaded from this device). */
    @JvmStatic
    fun contains(uri: String): Boolean = cache.containsKey(uri)

    @JvmStatic
    fun toEncryptedUri(content: String): String = "encrypted://$content"

    @JvmStatic
    fun isEncryptedUri(uri: String): Boolean = uri.startsWith("encrypted://")

    @JvmStatic
    fun stripEncryptedPrefix(uri: String): String = uri.substring(12)

    /**
     * 将 fromUid 追加到 encrypted URI 上作为请求参数。
     */
    @JvmStatic
    fun String.appendFromUid(fromUid: String): String {
        if (fromUid.isNotEmpty() && isEncryptedUri(this) && !this.contains("?fromUid=")) {
            return "$this?fromUid=$fromUid"
        }
        return this
    }

    /** The same for callers that pass the uri as an argument. */
    @JvmStatic
    @JvmName("appendFromUidOf")
    fun appendFromUid(uri: String, fromUid: String): String = uri.appendFromUid(fromUid)

    @JvmStatic
    fun create(uri: String, fromUid: String): String = uri.appendFromUid(fromUid)
}
