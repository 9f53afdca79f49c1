/*
 * Binds a system-info chat row. The message content is parsed as JSON into an
 * ImSystemInfo.MtcImParametersKeyBean, whose cover, title, summary and button text fill four
 * views. The views are looked up once at construction, and the button is styled at that point. A
 * rounded placeholder drawable is built lazily and reused by later binds of the same holder.
 */
package app.chat.holder

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import com.zenrimex.cyvabex.bean.ImSystemInfo
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.im.ChatSupportFragment
import app.image.EncryptedUriCache
import app.image.GlideHelper
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import json.JsonParser
import app.res.ResourceIdsSecondary
import app.res.ViewIds
import org.json.JSONException
import com.bumptech.glide.request.target.DrawableImageViewTarget
import app.oss.normalizeUrl
import com.bumptech.glide.load.MultiTransformation
import app.util2.applyStyle
import app.util2.dpToPx

class SystemInfoViewHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : ChatMessageViewHolder(itemView, viewType, fragment, recyclerView) {

    /**
     * Built on the first bind that gets past parsing, then reused each time this holder is
     * recycled.
     */
    private val backgroundDrawable by lazy { createBackground() }

    private val iconView = itemView.findViewById<ImageView>(ViewIds.icon)
    private val titleView = itemView.findViewById<TextView>(ViewIds.title)
    private val summaryView = itemView.findViewById<TextView>(ViewIds.summary)
    private val buttonView = itemView.findViewById<TextView>(ViewIds.button)

    init {
        buttonView.applyStyle()
    }

    @Throws(JSONException::class)
    override fun bind(data: CallLog, last: Boolean) {
        super.bind(data, last)

        // If parsing yields null, the method returns before touching any view, so the views keep
        // whatever an earlier bind set.
        val systemInfo = JsonParser.parse(data.content, ImSystemInfo.MtcImParametersKeyBean::class.java) ?: return
        // The cover is center-cropped, then given 8dp rounded corners with no margin. This matches
        // the placeholder's 8dp radius, so the shape stays the same when the image replaces it.
        GlideHelper.with(context)
            .load(EncryptedUriCache.create(systemInfo.cover.normalizeUrl(), data.uid))
            .placeholder(backgroundDrawable)
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(context.dpToPx(8f), 0)))
            .into(DrawableImageViewTarget(iconView))
        titleView.text = systemInfo.title
        summaryView.text = systemInfo.summary
        // Blank text hides the view. A summary of null or "  " gives isVisible false, and the
        // button follows the same rule.
        summaryView.isVisible = !systemInfo.summary.isNullOrBlank()
        buttonView.text = systemInfo.button
        buttonView.isVisible = !systemInfo.button.isNullOrBlank()
    }

    private fun createBackground() = GradientDrawable().apply {
        setColor(ContextCompat.getColor(context, ResourceIdsSecondary.placeholderBackground))
        cornerRadius = context.dpToPx(8f).toFloat()
    }
}
