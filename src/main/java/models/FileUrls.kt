@file:JvmName("FileUrls")

package models

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenrimex.cyvabex.db.ROFileUrl

/** The URL a photo or movie plays from: the movie's own URL, else the file's, else the original. */
fun pickPlayableUrl(fileUrl: ROFileUrl): String =
  fileUrl.movieUrl?.takeIf { it.isNotEmpty() }
    ?: fileUrl.url2?.takeIf { it.isNotEmpty() }
    ?: fileUrl.originalUrl
    ?: ""

/** The file as the JSON a message carries, without the empty and unset fields. */
fun ROFileUrl.toJsonFiltered(): String {
  val json = Gson().toJsonTree(this).asJsonObject
  val filtered = JsonObject()
  for ((key, value) in json.entrySet()) {
    if (value.isJsonNull) continue
    if (value.isJsonPrimitive && value.asJsonPrimitive.isString && value.asString.isEmpty()) continue
    if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber && value.asDouble == 0.0) continue
    filtered.add(key, value)
  }
  return filtered.toString()
}
