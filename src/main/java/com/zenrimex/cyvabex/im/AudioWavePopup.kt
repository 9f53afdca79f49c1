/*
 * Shows a popup that cannot be focused or touched, holding a voice message's waveform and an
 * elapsed-seconds label. The constructor inflates the layout, sizes the bubble, sets the bar count
 * from the duration in seconds and loads the samples. Callers then place the popup with
 * showAtAnchor and move it with updateProgress, whose progress unit is one 50 ms wave bar.
 */
package com.zenrimex.cyvabex.im

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenrimex.cyvabex.view.WaveFormSeekBar
import com.cyvabex.R
import com.zyyoona7.popup.BasePopup
import app.system.AppUtils
import util.dpToPx
import util.getDimensionPx
import util.isTablet
import app.wave.WaveForm
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

internal class AudioWavePopup(context: Context, audioWaveInfo: WaveForm, duration: Long) : BasePopup<AudioWavePopup>() {

    private val durationView: TextView
    private val waveSeekBar: WaveFormSeekBar
    /**
     * Formats whole seconds as two digits followed by a double-quote mark, so 7 shows as 07 with
     * that mark.
     */
    private val durationFormat = (NumberFormat.getNumberInstance(Locale.US) as DecimalFormat).apply { applyPattern("00\"") }

    init {
        val view = View.inflate(context, R.layout.layout_audio_wave_popup_window, null)
        initPopup(context)
        setContentView(view)
        val background = view.findViewById<View>(R.id.background)

        val layoutParams = (background.layoutParams as ViewGroup.MarginLayoutParams).apply {
            var sw = getDimensionPx(context, R.attr.message_bubble_width).toInt()
            // Without a themed bubble width, span the screen minus a side margin
            val sideSpacing = if (sw == 0) {
                val margin = context.dpToPx(28f)
                sw = AppUtils.getScreenWidth(context) - margin * 2
                margin
            } else {
                0
            }
            // With a themed width the side margins are zero, so the bubble keeps exactly that
            // width.
            width = sw
            leftMargin = sideSpacing
            rightMargin = sideSpacing
        }
        background.layoutParams = layoutParams

        durationView = view.findViewById(R.id.tv_voice_second)
        durationView.text = durationFormat.format(duration)

        waveSeekBar = view.findViewById(R.id.voice_seek_bar)
        // duration is in seconds here: 12 s becomes 12000 ms, which is 240 bars at 50 ms each.
        waveSeekBar.max = IMUtils.toWaveBarCount(duration * 1000)
        waveSeekBar.setWaveData(audioWaveInfo.samples)
    }

    override fun onPopupShown(view: View, popup: AudioWavePopup) {
        // Cleared once the popup is shown, so it neither takes focus nor receives touches while it
        // follows playback.
        popupWindow.isFocusable = false
        popupWindow.isTouchable = false
    }

    override fun onPopupDismiss() {
    }

    fun updateProgress(progress: Int) {
        waveSeekBar.progress = progress
        // Converts bars back to whole seconds with integer division: 130 bars is 6500 ms and shows
        // as 06.
        durationView.text = durationFormat.format(IMUtils.waveBarCountToMs(progress) / 1000)
    }

    fun showAtAnchor(anchor: View, isSentByMe: Boolean): AudioWavePopup {
        val context = anchor.context
        // Phones use one fixed placement. Tablets choose the placement by sender and pass a 16 dp
        // offset, negative for your own messages and positive otherwise.
        return (if (!context.isTablet) {
            showAtAnchorView(anchor, 0, 1, 0, 0)
        } else {
            if (isSentByMe) {
                showAtAnchorView(anchor, 3, 1, anchor.context.dpToPx(-16f), 0)
            } else {
                showAtAnchorView(anchor, 4, 1, anchor.context.dpToPx(16f), 0)
            }
        })
    }
}
