/*
 * Binds a video chat row from a call log whose content is parsed as ROFileUrl JSON. The video
 * layout is sized to a pixel thumbnail computed from the dp dimensions, and its duration text and
 * status icon are filled. The thumbnail image is loaded into its thumbnail view through
 * ImageLoader2. Kids mode applies the same parentalControl rules for the extra views as the image
 * holder, and an incoming value-1 log unknown to ChatHistorySync starts a background sync. A
 * visible status view also hides the layout's duration, status icon and progress wheel.
 */
package app.chat.holder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import holder.ClickableMessageHolder
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.im.view.IMPercentView
import com.zenrimex.cyvabex.im.view.IMVideoLayout
import app.group.ChatHistorySync
import app.image.ImageLoader
import app.image.ImageLoader2
import app.format.FileSizes
import json.JsonParser
import app.res.ResourceIdsPrimary
import app.res.ViewIds
import app.util2.DensityUtils
import app.util2.DurationFormatter
import app.util2.StoreChannel

/**
 * Video message row: IM video layout plus kids-mode status, progress, play icon and title views.
 */
class VideoMessageHolder(itemView: View, chatType: Int, fragment: ChatSupportFragment, recyclerView: RecyclerView) : ChatMessageViewHolder(itemView, chatType, fragment, recyclerView), ClickableMessageHolder {
    /**
     * The content view must be an IMVideoLayout, or this cast throws at construction.
     */
    @JvmField
    val videoLayout: IMVideoLayout = contentView as IMVideoLayout
    @JvmField
    val statusView: View? = itemView.findViewById(ViewIds.statusView)
    @JvmField
    val progressView: IMPercentView? = itemView.findViewById(ViewIds.progressView)
    @JvmField
    val playIcon: AppCompatImageView? = itemView.findViewById(ViewIds.playIcon)
    @JvmField
    val titleText: AppCompatTextView? = itemView.findViewById(ViewIds.titleText)

    /** Opens the movie as a tap on the video would. */
    override fun performContentClick(fromUser: Boolean) = onContentClick(videoLayout)

    override fun bind(callLog: CallLog, isSelectionMode: Boolean) {
        super.bind(callLog, isSelectionMode)
        val roFileUrl = JsonParser.fromJson(callLog.content, ROFileUrl::class.java)
        val computeThumbnailSize = ImageLoader.computeThumbnailSize(context, DensityUtils.dpToPx(context, roFileUrl.thumbnailWidth), DensityUtils.dpToPx(context, roFileUrl.thumbnailHeight))
        // The computed size is read by index: element 0 is the width and element 1 the height.
        val thumbnailWidth: Int = computeThumbnailSize[0]
        val thumbnailHeight: Int = computeThumbnailSize[1]
        var showStatus = false
        if (StoreChannel.isKidsMode()) {
            when (callLog.parentalControl) {
                1 -> {
                    if (callLog.isIncoming) {
                        statusView?.visibility = View.VISIBLE
                        progressView?.visibility = View.VISIBLE
                        playIcon?.visibility = View.GONE
                        titleText?.visibility = View.GONE
                        if (!ChatHistorySync.containsLog(callLog)) {
                            // Fire-and-forget: a failed sync is mapped to false so no error
                            // reaches the handler-less subscribe.
                            ChatHistorySync.syncCallLog(callLog).onErrorReturnItem(false).subscribe()
                        }
                    } else {
                        statusView?.visibility = View.GONE
                        progressView?.visibility = View.GONE
                        playIcon?.visibility = View.GONE
                        titleText?.visibility = View.GONE
                    }
                }

                // Status, play icon and title show for these values; progress stays hidden.
                6, 3, 4 -> {
                    statusView?.visibility = View.VISIBLE
                    progressView?.visibility = View.GONE
                    playIcon?.visibility = View.VISIBLE
                    titleText?.visibility = View.VISIBLE
                }

                else -> {
                    statusView?.visibility = View.GONE
                    progressView?.visibility = View.GONE
                    playIcon?.visibility = View.GONE
                    titleText?.visibility = View.GONE
                }
            }
            if (titleText != null && titleText.visibility == View.VISIBLE) {
                // A landscape thumbnail limits the title to one line, a square or portrait one to
                // two.
                titleText.maxLines = if (thumbnailWidth > thumbnailHeight) 1 else 2
            }
            showStatus = statusView?.visibility == View.VISIBLE
            // The status overlay replaces the duration, status icon and progress wheel
            videoLayout.tvDuration.visibility = if (showStatus) View.GONE else View.VISIBLE
            videoLayout.ivStatus.visibility = if (showStatus) View.GONE else View.VISIBLE
            videoLayout.progressWheel.visibility = if (showStatus) View.GONE else View.VISIBLE
        }
        // Duration is in seconds and scaled to milliseconds for the formatter, e.g. 75 becomes
        // 75000; zero or less falls back to the stored movieTime string.
        val movieTime = if (roFileUrl.duration > 0) DurationFormatter.format(context, roFileUrl.duration * 1000L) else roFileUrl.movieTime
        // A positive byte size is formatted; otherwise the stored movieSize string is used, which
        // may be null.
        val movieSize = if (roFileUrl.size > 0) FileSizes.formatSize(roFileUrl.size) else roFileUrl.movieSize
        videoLayout.layoutParams.apply {
            width = thumbnailWidth
            height = thumbnailHeight
            videoLayout.layoutParams = this
        }
        videoLayout.tvDuration.text = movieTime
        // State 100 with no size text clears the icon with resource 0; every other case shows the
        // icon resolved from the theme attribute.
        if (callLog.state == 100 && (movieSize == null || movieSize.isEmpty())) {
            videoLayout.ivStatus.setImageResource(0)
        } else {
            videoLayout.ivStatus.setImageResource(DensityUtils.resolveThemeAttr(context, ResourceIdsPrimary.videoStatusIcon))
        }
        videoLayout.setMessageId(callLog.imdnId)
        // Unlike the image holder, this passes an empty string for the playable URL argument and
        // always true for the flag the image holder derives from the GIF check.
        ImageLoader2.displayImageInternal(roFileUrl.previewFilePath, roFileUrl.localUriString, "", thumbnailWidth, thumbnailHeight, videoLayout.ivThumbnail, true, showStatus)
    }
}
