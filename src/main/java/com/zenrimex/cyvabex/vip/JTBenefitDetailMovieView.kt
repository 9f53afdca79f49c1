package com.zenrimex.cyvabex.vip

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView

/**
 * The video of a VIP benefit's detail page: its cover picture shows until the video is ready, then
 * the video plays silently in a loop.
 */
class JTBenefitDetailMovieView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val videoView = VideoView(context)
    private val coverView = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(videoView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(coverView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun bindVideo(videoUrl: String, coverRes: Int) {
        coverView.setImageResource(coverRes)
        coverView.visibility = VISIBLE
        videoView.setOnPreparedListener { player ->
            player.isLooping = true
            player.setVolume(0f, 0f)
            coverView.visibility = GONE
            videoView.start()
        }
        videoView.setVideoURI(Uri.parse(videoUrl))
    }
}
