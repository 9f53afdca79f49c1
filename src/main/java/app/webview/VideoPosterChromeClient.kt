/*
 * Subclasses inherit a poster fallback. getDefaultVideoPoster tries the platform's poster first,
 * and only then renders the IconRes drawable through toBitmap at its intrinsic size. It returns
 * null when that drawable cannot be loaded.
 */
package app.webview

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebChromeClient
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import app.res.IconRes

/**
 * 系统未提供默认视频封面时，改用内置图片.
 */
abstract class VideoPosterChromeClient(val context: Context) : WebChromeClient() {

    override fun getDefaultVideoPoster(): Bitmap? = (super.getDefaultVideoPoster()
        ?: AppCompatResources.getDrawable(context, IconRes.videoPoster)?.toBitmap())
}
