/*
 * Keeps a MediaSessionCompat active so transport controls reach the app, and forwards them as
 * synthetic ACTION_DOWN key events to JTMediaButtonReceiver.handleKeyEvent. Play and pause both
 * become a headset hook press, so they answer, or hang up when two arrive within 600 ms. Stop and
 * both skips become a media stop, which hangs up. The constructor creates and activates the
 * session, updatePlaybackState republishes it, and release must come last because a released
 * session cannot be reused.
 */
package com.zenrimex.cyvabex.media

import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import com.zenrimex.cyvabex.JTApp
import app.util2.LogUtil

class MediaSessionTracker : MediaSessionCompat.Callback() {

    private val session = MediaSessionCompat(JTApp.context, "CyvaBex Media Session")

    init {
        session.setCallback(this)
        session.setActive(true)
        LogUtil.debug(TAG, "init")
    }

    fun updatePlaybackState(@PlaybackStateCompat.State state: Int) {
        // These advertised actions decide which commands controllers can send; each one maps to a
        // callback below.
        val actions = PlaybackStateCompat.ACTION_PLAY or
                PlaybackStateCompat.ACTION_PAUSE or
                PlaybackStateCompat.ACTION_PLAY_PAUSE or
                PlaybackStateCompat.ACTION_STOP or
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setState(state, 0, 1.0F)
                .setActions(actions)
                .build()
        )
        session.setActive(true)
        LogUtil.debug(TAG, "updateSession:${getStateName(state)}")
    }

    override fun onPlay() {
        LogUtil.debug(TAG, "onPlay")
        // Only ACTION_DOWN is sent, since handleKeyEvent dispatches nothing on ACTION_UP. The
        // Boolean it returns is ignored.
        JTMediaButtonReceiver.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))
    }

    override fun onPause() {
        LogUtil.debug(TAG, "onPause")
        JTMediaButtonReceiver.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK))
    }

    override fun onStop() {
        LogUtil.debug(TAG, "onStop")
        JTMediaButtonReceiver.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP))
    }

    override fun onSkipToPrevious() {
        LogUtil.debug(TAG, "onSkipToPrevious")
        JTMediaButtonReceiver.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP))
    }

    override fun onSkipToNext() {
        LogUtil.debug(TAG, "onSkipToNext")
        JTMediaButtonReceiver.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP))
    }

    fun release() {
        session.setActive(false)
        session.release()
        LogUtil.debug(TAG, "release")
    }

    companion object {

        private const val TAG = "JTMediaSessionTracker"

        /**
         * Used only for the debug log. Unlisted values fall back to a label with the raw number.
         */
        private fun getStateName(@PlaybackStateCompat.State state: Int): String = when (state) {
            PlaybackStateCompat.STATE_NONE -> "STATE_NONE"
            PlaybackStateCompat.STATE_STOPPED -> "STATE_STOPPED"
            PlaybackStateCompat.STATE_PAUSED -> "STATE_PAUSED"
            PlaybackStateCompat.STATE_PLAYING -> "STATE_PLAYING"
            PlaybackStateCompat.STATE_FAST_FORWARDING -> "STATE_FAST_FORWARDING"
            PlaybackStateCompat.STATE_REWINDING -> "STATE_REWINDING"
            PlaybackStateCompat.STATE_BUFFERING -> "STATE_BUFFERING"
            PlaybackStateCompat.STATE_ERROR -> "STATE_ERROR"
            PlaybackStateCompat.STATE_CONNECTING -> "STATE_CONNECTING"
            PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS -> "STATE_SKIPPING_TO_PREVIOUS"
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> "STATE_SKIPPING_TO_NEXT"
            PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> "STATE_SKIPPING_TO_QUEUE_ITEM"
            else -> "UNKNOWN STATE #$state"
        }
    }
}
