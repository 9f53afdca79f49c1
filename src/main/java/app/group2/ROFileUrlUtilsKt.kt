@file:JvmName("ROFileUrlUtilsKt")

package app.group2

import app.image.EncryptedUriCache
import json.JsonParser
import com.zenrimex.cyvabex.db.ROFileUrl
import org.json.JSONObject

public fun ROFileUrl.toJson(): String = toJson(skipLocalPath = false)

/**
 * Serializes to JSON, optionally without localPath and thumbnailLocalPath.
 * Only non-empty strings and non-zero numbers are kept.
 */
public fun ROFileUrl.toJson(skipLocalPath: Boolean): String {
    val json = JSONObject(JsonParser.toJson(this))
    val jsonObject = JSONObject()
    val iterator = json.keys()
    while (iterator.hasNext()) {
        val next: String? = iterator.next()
        // With skipLocalPath, {"url2":"a","size":0,"localPath":"/x"} becomes {"url2":"a"}.
        if (skipLocalPath && ("localPath" == next || "thumbnailLocalPath" == next)) {
            continue
        }
        val value = json.get(next)
        // Anything that is not a String or number counts as empty, so booleans, nested objects and
        // JSON null are dropped too.
        val empty = when (value) {
            is String -> value.length <= 0
            is Long -> value == 0L
            is Int -> value == 0
            is Double -> value == 0.0
            else -> true
        }
        if (!empty) {
            jsonObject.putOpt(next, value as Any)
        }
    }
    return jsonObject.toString()
}

/**
 * Encrypted-first playable/downloadable URL for a ROFileUrl.
 */
public fun ROFileUrl.pickPlayableUrl(): String {
    // Order: encryptedUrl (wrapped by EncryptedUriCache), originalUrl, movieUrl, then url2.
    val encrypted = encryptedUrl
    if (!encrypted.isNullOrEmpty()) return EncryptedUriCache.toEncryptedUri(encrypted)
    if (!originalUrl.isNullOrEmpty()) return originalUrl!!
    if (!movieUrl.isNullOrEmpty()) return movieUrl!!
    // url2 is returned even when empty; null gives "".
    return url2 ?: ""
}

/**
 * The same URL for Kotlin callers that pass the file URL as an argument.
 */
@JvmName("pickPlayableUrlOf")
public fun pickPlayableUrl(fileUrl: ROFileUrl): String = fileUrl.pickPlayableUrl()

/**
 * The JSON under the name its senders call, without the local paths when [skipLocalPath] is set.
 */
@JvmOverloads
public fun ROFileUrl.toJsonFiltered(skipLocalPath: Boolean = false): String = toJson(skipLocalPath)
