/*
 * Binds an image or GIF chat row from a call log whose content is parsed as ROFileUrl JSON. The dp
 * thumbnail dimensions are converted to pixels, passed through computeThumbnailSize, and the
 * resulting pair sizes the mask view and the load request. In kids mode the log's parentalControl
 * value picks which status, progress, play and title views show. A visible status view sets
 * showStatus, which zeroes the percent view's alpha and is passed to ImageLoader2. The percent
 * view is then tied to the message's imdn id.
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
import com.zenrimex.cyvabex.im.view.IMImageMaskView
import com.zenrimex.cyvabex.im.view.IMPercentView
import app.group.ChatHistorySync
import app.group2.pickPlayableUrl
import app.image.ImageLoader
import app.image.ImageLoader2
import json.JsonParser
import app.res.ViewIds
import app.util2.DensityUtils
import app.util2.FileUtils
import app.util2.StoreChannel

/**
 * Image/GIF bubble: [IMImageMaskView] plus optional kids-mode status chrome and progress.
 */
class ImageMessageHolder(
    itemView: View,
    chatType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView,
) : ChatMessageViewHolder(itemView, chatType, fragment, recyclerView), ClickableMessageHolder {

    /**
     * The cast means the layout's content view must be an IMImageMaskView, or construction throws
     * ClassCastException.
     */
    @JvmField
    val imageMask: IMImageMaskView = contentView as IMImageMaskView

    /**
     * These lookups may return null, so every later update uses safe calls and layouts lacking a
     * view just skip it.
     */
    @JvmField
    val percentView: IMPercentView? = itemView.findViewById(ViewIds.percentView)

    @JvmField
    val statusView: View? = itemView.findViewById(ViewIds.statusView)

    @JvmField
    val progressView: IMPercentView? = itemView.findViewById(ViewIds.progressView)

    @JvmField
    val playIcon: AppCompatImageView? = itemView.findViewById(ViewIds.playIcon)

    @JvmField
    val titleText: AppCompatTextView? = itemView.findViewById(ViewIds.titleText)

    /** Opens the photo as a tap on the image would. */
    override fun performContentClick(fromUser: Boolean) = onContentClick(imageMask)

    override fun bind(callLog: CallLog, isSelectionMode: Boolean) {
        super.bind(callLog, isSelectionMode)

        val roFileUrl = JsonParser.fromJson(callLog.content, ROFileUrl::class.java)
        // The resulting width and height drive both the layout params and the load request, so the
        // view and the decoded bitmap agree in size.
        val (thumbnailWidth, thumbnailHeight) = ImageLoader.computeThumbnailSize(
            context,
            DensityUtils.dpToPx(context, roFileUrl.thumbnailWidth),
            DensityUtils.dpToPx(context, roFileUrl.thumbnailHeight),
        )
        // Stays false outside kids mode, so the loader and percent view are then never put into
        // the status state.
        var showStatus = false

        if (StoreChannel.isKidsMode()) {
            when (callLog.parentalControl) {
                1 -> {
                    if (callLog.isIncoming) {
                        statusView?.visibility = View.VISIBLE
                        progressView?.visibility = View.VISIBLE
                        playIcon?.visibility = View.GONE
                        titleText?.visibility = View.GONE
                        // A log ChatHistorySync already holds starts no sync; otherwise the sync
                        // runs with no result handler, and onErrorReturnItem(false) turns a
                        // failure into a plain false item instead of an error reaching subscribe.
                        if (!ChatHistorySync.containsLog(callLog)) {
                            ChatHistorySync
                                .syncCallLog(callLog)
                                .onErrorReturnItem(false)
                                .subscribe()
                        }
                    } else {
                        statusView?.visibility = View.GONE
                        progressView?.visibility = View.GONE
                        playIcon?.visibility = View.GONE
                        titleText?.visibility = View.GONE
                    }
                }

                // These three values share one layout: status, play icon and title shown, progress
                // hidden.
                6,
                3,
                4,
                -> {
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
                // A wide thumbnail such as 300 by 200 gets one title line; a square or tall one
                // such as 200 by 200 gets two.
                titleText.maxLines = if (thumbnailWidth > thumbnailHeight) 1 else 2
            }
            showStatus = statusView?.visibility == View.VISIBLE
            // Alpha, not visibility, hides the percent view, so it keeps its place in the layout
            // while the status overlay shows.
            percentView?.alpha = if (showStatus) 0f else 1f
        }

        // The path used for GIF detection prefers the playable URL, then a non-empty preview path,
        // then the resolved local URI; the loader still receives all three raw values.
        val playableUrl = pickPlayableUrl(roFileUrl)
        var displayPath: String? = playableUrl
        val previewPath = roFileUrl.previewFilePath
        val localUriString = roFileUrl.localUriString
        if (playableUrl.isEmpty()) {
            displayPath = if (previewPath.isNullOrEmpty()) {
                FileUtils.resolveFilePath(localUriString)
            } else {
                previewPath
            }
        }
        val isGif = FileUtils.isGifPath(displayPath)

        //noinspection SuspiciousNameCombination
        imageMask.layoutParams.apply {
            width = thumbnailWidth
            height = thumbnailHeight
            // Assigning the params back makes the view request a new layout, which mutating the
            // object alone would not.
            imageMask.layoutParams = this
        }

        imageMask.setImdnId(callLog.imdnId)

        ImageLoader2.displayImageInternal(
            previewPath,
            localUriString,
            playableUrl,
            thumbnailWidth,
            thumbnailHeight,
            imageMask,
            !isGif,
            showStatus,
            uid = callLog.uid,
        )
        // Progress is keyed by the same imdn id set on the mask view above.
        percentView?.observeProgress(callLog.imdnId)
    }
}
