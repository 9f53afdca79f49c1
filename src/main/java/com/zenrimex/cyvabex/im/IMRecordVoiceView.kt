/*
 * Shows an overlay while a voice message is recorded by holding a button, and lets the user drag a
 * panel upward to switch into a cancel state. start() places the delete icon, panel and record
 * icon over the record button, and stores that offset in baseY. handleTouch() turns each move into
 * a delta for dragBy(), which clamps the panel through setPanelOffset() and applies the cancel
 * visuals only when the state flips. A release hides the view and reports either onFinish or
 * onError. start() must come before touches are forwarded, because baseY and lastRawY are set
 * there.
 */
package com.zenrimex.cyvabex.im

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.view.RecordVoiceVolatilityView
import app.calllog.playback.ActionListener
import app.res.DimenRes
import res.LayoutRes
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import app.res.StringIds
import app.res.ViewIds
import app.util2.BackgroundUtils
import app.util2.ColorUtils
import app.util2.DensityUtils
import app.util2.DrawableUtils

class IMRecordVoiceView(context: Context) : ConstraintLayout(context) {

    /**
     * Receives onStart from start() and exactly one of onFinish or onError when a touch ends.
     */
    var listener: ActionListener? = null

    /** The form the voice record touch listener calls. */
    @JvmName("attachListener")
    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }
    var recording = false
    private var pointerDown = false
    private var cancelMode = false
    /**
     * Vertical offset from the icon's resting spot to the record button's center, and the panel's
     * lowest allowed translation.
     */
    private var baseY = 0
    /**
     * Previous screen Y of the finger, so moves are applied as deltas rather than absolute
     * positions.
     */
    private var lastRawY = 0f
    /**
     * Upward travel from baseY after which the panel counts as being in the cancel zone.
     */
    private val dragRange = context.resources.getDimensionPixelSize(DimenRes.recordVoiceDragRange)

    private val iconView: ImageView
    private val panel: ConstraintLayout
    private val recordIcon: ImageView
    private val durationText: TextView
    private val volatilityView: RecordVoiceVolatilityView
    private val hintText: TextView

    init {
        View.inflate(context, LayoutRes.viewImRecordVoice, this)
        iconView = findViewById(ViewIds.recordVoiceDelete)
        panel = findViewById(ViewIds.recordVoicePanel)
        recordIcon = findViewById(ViewIds.recordVoiceIcon)
        durationText = findViewById(ViewIds.recordVoiceDuration)
        volatilityView = findViewById(ViewIds.recordVoiceVolatility)
        hintText = findViewById(ViewIds.recordVoiceHint)

        durationText.background = DrawableUtils.tintDrawable(
            durationText.background,
            DensityUtils.getAttrColor(context, ResourceIdsPrimary.recordVoiceDurationColor)
        )
        ProHelper.getInstance().setIMRecordVoiceIconColor(context, iconView)
        ProHelper.getInstance().setIMRecordVoiceIconColor(context, recordIcon)

        // Stays hidden until start() makes it visible.
        visibility = View.GONE
    }

    fun setPanelOffset(offset: Float) {
        // Keeps the panel between baseY at the bottom and baseY - dragRange - iconView.height at
        // the top. For example, with baseY -100, dragRange 200 and an icon height of 50, the range
        // is [-350, -100], so an offset of -400 becomes -350 and an offset of 0 becomes -100.
        panel.translationY = minOf(baseY.toFloat(), maxOf(offset, (baseY - dragRange - iconView.height).toFloat()))
    }

    fun handleTouch(event: MotionEvent) {
        when (event.actionMasked) {
            // Dragging is ignored while a second pointer is down
            MotionEvent.ACTION_POINTER_DOWN -> pointerDown = true
            MotionEvent.ACTION_MOVE -> {
                // Only lastRawY is tracked here, so the next real move does not jump by the
                // distance covered while dragging was ignored.
                if (!recording || pointerDown) {
                    lastRawY = event.rawY
                    return
                }
                val y = event.rawY
                dragBy(y - lastRawY)
                lastRawY = y
            }

            MotionEvent.ACTION_POINTER_UP -> pointerDown = false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                volatilityView.setStop(true)
                pointerDown = false
                recording = false
                visibility = View.GONE
                // A cancel event, or a release inside the cancel zone, reports onError. Only a
                // plain release outside the zone reports onFinish.
                if (event.actionMasked != MotionEvent.ACTION_CANCEL && !isInCancelZone()) {
                    listener?.onFinish()
                } else {
                    listener?.onError()
                }
            }
        }
    }

    fun dragBy(dy: Float) {
        setPanelOffset(panel.translationY + dy)

        // cancelMode remembers the state last applied, so updateCancelState runs once per
        // transition instead of on every move.
        if (isInCancelZone()) {
            if (!cancelMode) {
                cancelMode = true
                updateCancelState(true)
            }
        } else if (cancelMode) {
            cancelMode = false
            updateCancelState(false)
        }
    }

    fun isInCancelZone(): Boolean {
        // With baseY -100 and dragRange 200, any translation below -300 counts. The clamp allows
        // down to -350, so the final iconView.height pixels of travel lie inside the zone.
        return panel.translationY < -dragRange + baseY
    }

    val isRecording: Boolean
        get() = recording

    fun start(recordBtn: View, rawY: Float, iconSize: Int) {
        recording = true
        run {
            val lp = recordIcon.layoutParams
            // The layout params are reassigned only when the size actually changes, which avoids a
            // needless relayout.
            if (lp.width != iconSize || lp.height != iconSize) {
                lp.width = iconSize
                lp.height = iconSize
                recordIcon.layoutParams = lp
            }
        }

        updateCancelState(false)
        durationText.text = null
        volatilityView.reset()
        volatilityView.setStop(false)

        val recordBtnScreenPos = intArrayOf(0, 0)
        // Both the button and the parent are measured in window coordinates, so their difference
        // is a valid translation.
        recordBtn.getLocationInWindow(recordBtnScreenPos)

        // Icon rests centered at the bottom of the parent; offset it onto the record button's center
        val iconScreenPos = intArrayOf(0, 0)
        // The parent must be a View, or this cast throws.
        val parent = parent as View
        val parentScreenPos = intArrayOf(0, 0)
        parent.getLocationInWindow(parentScreenPos)
        iconScreenPos[0] = parentScreenPos[0] + parent.width / 2 - iconSize / 2
        iconScreenPos[1] = parentScreenPos[1] + parent.height - iconSize

        val transX = recordBtnScreenPos[0] + recordBtn.width / 2 - (iconScreenPos[0] + iconSize / 2)
        // For example, with the button center at y 900, the parent at top 0 with height 1000 and
        // iconSize 100, the icon's center rests at 950, so baseY is -50.
        baseY = recordBtnScreenPos[1] + recordBtn.height / 2 - (iconScreenPos[1] + iconSize / 2)

        iconView.translationX = transX.toFloat()
        iconView.translationY = baseY.toFloat()
        panel.translationX = transX.toFloat()
        panel.translationY = baseY.toFloat()
        recordIcon.translationX = transX.toFloat()
        recordIcon.translationY = baseY.toFloat()

        visibility = View.VISIBLE
        // Seeded with the press position, so the first move delta is measured from where the
        // finger went down.
        lastRawY = rawY
        listener?.onStart()
    }

    /**
     * Like a release, this hides the view, but unlike a release it calls no listener.
     */
    fun stop() {
        // Mirrors the release path in handleTouch, but without calling any listener.
        volatilityView.setStop(true)
        pointerDown = false
        recording = false
        visibility = View.GONE
    }

    fun updatePanelColor(cancel: Boolean) {
        if (cancel) {
            BackgroundUtils.setRoundedBackground(
                panel,
                ContextCompat.getColor(context, ResourceIdsSecondary.recordVoiceCancelColor)
            )
        } else {
            BackgroundUtils.setRoundedBackground(
                panel,
                DensityUtils.getAttrColor(context, ResourceIdsPrimary.recordVoicePanelColor)
            )
        }
    }

    fun updateIconColor(cancel: Boolean) {
        if (cancel) {
            BackgroundUtils.setRoundedBackground(
                recordIcon,
                ContextCompat.getColor(context, ResourceIdsSecondary.recordVoiceCancelColor)
            )
        } else {
            // The non-cancel icon uses the panel color with its HSV value lowered by 0.12, so it
            // is darker than the panel. For example, a value of 0.9 becomes 0.78.
            val backgroundColor = DensityUtils.getAttrColor(context, ResourceIdsPrimary.recordVoicePanelColor)
            val hsv = FloatArray(3)
            Color.colorToHSV(backgroundColor, hsv)
            BackgroundUtils.setRoundedBackground(
                recordIcon,
                ColorUtils.withBrightness(backgroundColor, hsv[2] - 0.12f)
            )
        }
    }

    /**
     * Switches all four cancel visuals together: the delete icon background, the panel color, the
     * icon color and the hint text.
     */
    fun updateCancelState(cancel: Boolean) {
        ProHelper.getInstance().setIMRecordVoiceDeleteBackground(context, iconView, cancel)
        updatePanelColor(cancel)
        updateIconColor(cancel)
        hintText.setText(if (cancel) StringIds.recordVoiceCancelHint else StringIds.recordVoiceSwipeHint)
    }

    fun setDuration(duration: Long) {
        // The number is shown followed by a double-quote mark, so 12 displays as 12".
        durationText.text = "${duration}\""
    }

    fun setVolume(volume: Int) {
        volatilityView.setVolume(volume)
    }
}
