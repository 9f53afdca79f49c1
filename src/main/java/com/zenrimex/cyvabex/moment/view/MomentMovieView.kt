package com.zenrimex.cyvabex.moment.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import app.media3.MomentMedia
import app.media3.getPlayableUrl
import com.bumptech.glide.Glide
import com.zenrimex.cyvabex.video.JTGSYVideoView

/**
 * A video moment's media: the player view, set up with the media's playable url, under the
 * video's cover. A tap is left to the owner, which hands gsyVideoView to the media viewer.
 */
class MomentMovieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val gsyVideoView = JTGSYVideoView(context)

    private val coverView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(gsyVideoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(coverView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setMomentFile(media: MomentMedia) {
        gsyVideoView.setUpWithPosition(media.getPlayableUrl(), media.duration)
        Glide.with(coverView).load(media.coverUrl).centerCrop().into(coverView)
    }
}
