/*
 * Builds a JSON object from an image resource. The bitmap is split into parts, decoded into text,
 * decrypted with a derived key and then parsed.
 */
package app.profile2

import an.StringUtils2
import android.content.Context
import android.graphics.BitmapFactory
import codec.BitmapTextDecoder
import codec.TextCrypto
import imaging.BitmapSplitter
import org.json.JSONObject

object ProfileBuilder {

    /**
     * 构建profile
     */
    fun buildProfile(context: Context): JSONObject {
        val options = BitmapFactory.decodeResource(context.resources, ProfileDrawables.encodedImage)
        val bitmapSet = BitmapSplitter.split(options)
        val code = BitmapTextDecoder.decode(bitmapSet)!!
        StringUtils2.inspect(code)

        // The decode and decrypt results are both asserted non-null, so a failure throws
        // NullPointerException before any bitmap is recycled.
        val encrypted = TextCrypto.decrypt(code, TextCrypto.createKey("placeholder_key"))!!
        StringUtils2.inspect(encrypted)

        // recycle bitmaps
        for (bitmap in bitmapSet) {
            bitmap.recycle()
        }
        System.gc()
        // JSONObject throws JSONException if the decrypted text is not a JSON object.
        return JSONObject(encrypted)
    }
}
