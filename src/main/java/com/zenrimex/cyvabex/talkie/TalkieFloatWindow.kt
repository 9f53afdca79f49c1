/*
 * Drives a draggable floating window for a push-to-talk voice feature, showing the active contact
 * or group, a one-line call status and up to two action buttons. TalkieHelper listener callbacks,
 * a Realm query on the relation's conversations and playback task updates all funnel into
 * scheduleUpdate, which debounces calls to updateCallState. updateCallState picks the status text
 * and a button layout number, and changeState rebuilds the buttons only when that number changes.
 * An exit overlay, a content fade and an avatar nudge each run in their own AnimatorSet field,
 * which is cancelled before it is replaced and again in onRelease. onCreateView must run before
 * any other member touches binding.
 */
package com.zenrimex.cyvabex.talkie

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.marginStart
import androidx.core.view.updateLayoutParams
import androidx.databinding.DataBindingUtil
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.common.view.JTFloatWindow
import com.zenrimex.cyvabex.model.Person
import app.calllog2.Conversation
import app.calllog2.SystemMessageSpans
import app.group.MessageSender
import app.message.MainRealmHolder
import app.databinding.AbstractProfileBinding
import io.realm.RealmResults
import kotlin.math.abs
import app.media2.AudioRecorder
import app.callback.PlaybackState
import app.callback.TalkiePlayTask
import app.callback.VoiceRecording
import app.callback.hasLocalUri
import app.group2.GroupRelation
import app.group2.getContactName
import app.util2.MessageUtils
import util.PermissionHelper
import util.color
import util.dimen
import util.dp
import util.drawable
import util.isDarkMode

/**
 * The vertical offset passed to the base window is the talkieFloatWindowOffset attribute plus
 * 10dp.
 */
class TalkieFloatWindow(context: Context) : JTFloatWindow(
    context,
    offsetY = context.dimen(R.attr.talkieFloatWindowOffset).toInt() + context.dp(10f)
), TalkieHelper.TalkieListener {

    /**
     * Main-looper handler used only to post the debounced updateRunnable; onRelease clears every
     * callback on it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val updateRunnable = Runnable { updateCallState() }

    private lateinit var binding: AbstractProfileBinding

    /**
     * The !! throws at construction if TalkieHelper has no active target, so the window may only
     * be built while one is set. The value is replaced later through onTargetChanged.
     */
    private var relation = TalkieHelper.activeTarget!!
    /**
     * Holds a task only while it is PLAYING; when set, the name and avatar show its sender instead
     * of relation.
     */
    private var currentTask: TalkiePlayTask? = null

    // Button layout state: -1 none, 0 record button only, 1 and 2 two action buttons
    private var state = -1
    private var countDownTimer: CountDownTimer? = null

    /**
     * True while the exit overlay is shown or fading in; updateButtonLayout hides every action
     * button while it is set.
     */
    private var exiting = false
    private var exitAnimatorSet: AnimatorSet? = null
    private var contentAnimatorSet: AnimatorSet? = null
    private var avatarAnimatorSet: AnimatorSet? = null

    /**
     * Async Realm query for conversations whose uid matches relation; rebuilt by each bindRelation
     * and read by voiceCallLog.
     */
    private var callLogResults: RealmResults<Conversation>? = null

    override val windowSize: IntArray
        get() = intArrayOf(context.dp(218f), context.dp(144f))

    /**
     * Inflates the layout, wires listeners and only then registers with TalkieHelper, so no
     * callback can arrive before binding exists. A task is adopted only when it is already PLAYING
     * at creation; any other state leaves currentTask null until onTaskUpdated reports playback.
     */
    override fun onCreateView(inflater: LayoutInflater): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.profile, null, false)
        val task = TalkieHelper.playingTask
        if (task != null && task.state == PlaybackState.PLAYING) {
            currentTask = task
        }
        // Needs binding to be assigned, since it reads and writes the avatar views.
        bindRelation()
        binding.avatarView.setOnClickListener(::onAvatarClick)
        val isDark = context.isDarkMode()
        // In light mode the mute icon and the right-hand button get a white tint; dark mode keeps
        // the layout's tint.
        if (!isDark) {
            binding.ivMute.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
        binding.ivClose.setOnClickListener(::onExitClick)
        binding.btnStart.setScaleTouchListener()
        binding.btnStart.setOnClickListener(::onLeftButtonClick)
        binding.btnEnd.setScaleTouchListener()
        if (!isDark) {
            binding.btnEnd.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }
        binding.btnEnd.setOnClickListener(::onRightButtonClick)
        binding.btnRecord.setScaleTouchListener()
        binding.btnRecord.background = createRippleBackground(context.color(R.attr.talkieRecordButtonColor))
        binding.btnRecord.setOnClickListener(::onRecordClick)
        // Swallows clicks on the exit mask
        binding.exitMaskView.setOnClickListener(::onNoOpClick)
        binding.btnExit.setScaleTouchListener()
        binding.btnExit.background = createRippleBackground(context.color(R.attr.talkieExitButtonColor))
        binding.btnExit.setOnClickListener(::onCancelClick)
        binding.btnCancel.setScaleTouchListener()
        binding.btnCancel.background = createRippleBackground(context.color(R.attr.talkieCancelButtonColor))
        binding.btnCancel.setOnClickListener(::onCloseClick)
        TalkieHelper.addListener(this)
        return binding.root
    }

    /**
     * Only the show transition does work: it unhides the text and close icon, forces an immediate
     * status refresh and fades the controls in. A hide is handled by hideControlsAnimated instead.
     */
    override fun onShowChanged(show: Boolean) {
        if (show) {
            binding.tvName.visibility = View.VISIBLE
            binding.tvMessage.visibility = View.VISIBLE
            binding.ivClose.visibility = View.VISIBLE
            scheduleUpdate(0)
            showControlsAnimated()
        }
    }

    /**
     * Undoes everything onCreateView and later calls set up: the Realm change listener, the
     * countdown, all three animator sets, pending handler posts and the TalkieHelper listener.
     * After this no callback should reach the released binding.
     */
    override fun onRelease() {
        callLogResults?.removeAllChangeListeners()
        callLogResults = null
        countDownTimer?.cancel()
        countDownTimer = null
        exitAnimatorSet?.cancel()
        exitAnimatorSet = null
        contentAnimatorSet?.cancel()
        contentAnimatorSet = null
        avatarAnimatorSet?.cancel()
        avatarAnimatorSet = null
        handler.removeCallbacksAndMessages(null)
        TalkieHelper.removeListener(this)
    }

    /**
     * Ignored while the window is being dragged. A collapsed window expands at once; an expanded
     * one first fades its controls and collapses when that fade ends.
     */
    override fun onWindowClick() {
        if (isDragging()) return
        if (!isExpanded()) {
            toggleExpanded()
        } else {
            hideControlsAnimated()
        }
    }

    /**
     * Rebinding only on a real change avoids rebuilding the Realm query when the same target is
     * reported again.
     */
    override fun onTargetChanged(newRelation: GroupRelation) {
        if (relation != newRelation) {
            relation = newRelation
            bindRelation()
        }
    }

    override fun onCallStateUpdated(uid: String, recording: VoiceRecording?) {
        scheduleUpdate()
    }

    override fun onTalkieActiveChanged(active: Boolean) {}

    /**
     * A PLAYING task always replaces currentTask, but the header is redrawn only when its sender
     * differs from the previous one. A non-playing update clears currentTask only when its imdnId
     * matches the current task, so state changes from other tasks are ignored.
     */
    override fun onTaskUpdated(task: TalkiePlayTask) {
        if (task.state == PlaybackState.PLAYING) {
            val preTask = currentTask
            currentTask = task
            if (task.senderRelation != preTask?.senderRelation) {
                updateNameAndAvatar()
                scheduleUpdate(0)
            }
        } else if (currentTask?.imdnId == task.imdnId) {
            currentTask = null
            updateNameAndAvatar()
            scheduleUpdate(0)
        }
    }

    /**
     * The support screen is opened for relation's uid before the float window is dismissed.
     */
    override fun onSupport() {
        JTTalkieSupportFragment.show(context, relation.uid)
        TalkieHelper.dismissFloatWindow()
    }

    /**
     * Debounces status refreshes: any pending run is dropped first, so a burst of callbacks within
     * 200 ms yields one updateCallState. A delay of 0 or less runs it synchronously.
     */
    private fun scheduleUpdate(delay: Long = 200L) {
        handler.removeCallbacks(updateRunnable)
        if (delay > 0) {
            handler.postDelayed(updateRunnable, delay)
        } else {
            updateCallState()
        }
    }

    /**
     * Chooses the status in priority order: active recording, then playback or any recording, then
     * the latest outgoing voice call log, then Offline. Each branch sets the button layout through
     * changeState and returns tvMessage, which is then coloured. Nothing is done while the window
     * is collapsed, which is why onShowChanged forces a refresh on show.
     */
    private fun updateCallState() {
        if (!isExpanded()) {
            return
        }
        val recording = TalkieHelper.getCallStates()[relation.uid]
        val playing = currentTask?.state == PlaybackState.PLAYING
        val target = when {
            recording?.isRecording == true -> {
                changeState(1)
                binding.pwState.visibility = View.GONE
                binding.ivState.visibility = View.GONE
                binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Recording)
                binding.tvMessage
            }
            playing || recording != null -> {
                // Layout 1 whenever a recording exists, even while a task plays; layout 0 for
                // playback alone.
                changeState(if (recording != null) 1 else 0)
                binding.pwState.visibility = View.GONE
                binding.ivState.visibility = View.GONE
                if (playing) {
                    // Playback text shows the call log summary once the task has a local uri;
                    // until then it reads Downloading.
                    if (currentTask!!.hasLocalUri) {
                        val text = SystemMessageSpans.getCallLogText(context, currentTask!!.callLog, false, false)
                        binding.tvMessage.text = text
                    } else {
                        binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Downloading)
                    }
                } else {
                    // recording is non-null here, because with playing false this branch is only
                    // reached when recording != null.
                    if (recording!!.isFinished()) {
                        binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Recorded)
                    } else {
                        binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Preparing)
                    }
                }
                binding.tvMessage
            }
            else -> {
                if (voiceCallLog != null) {
                    when (voiceCallLog!!.state) {
                        // A log state of 100 shows the progress indicator with Waiting and layout
                        // 0.
                        100 -> {
                            changeState(0)
                            binding.pwState.visibility = View.VISIBLE
                            binding.ivState.visibility = View.GONE
                            binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Waiting)
                            binding.tvMessage
                        }
                        // A log state of 109 shows the activated state icon, Missed and layout 2;
                        // any other state shows the inactive icon with Delivered.
                        109 -> {
                            changeState(2)
                            binding.pwState.visibility = View.GONE
                            binding.ivState.visibility = View.VISIBLE
                            binding.ivState.isActivated = true
                            binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Missed)
                            binding.tvMessage
                        }
                        else -> {
                            changeState(0)
                            binding.pwState.visibility = View.GONE
                            binding.ivState.visibility = View.VISIBLE
                            binding.ivState.isActivated = false
                            binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Delivered)
                            binding.tvMessage
                        }
                    }
                } else {
                    changeState(0)
                    binding.pwState.visibility = View.GONE
                    binding.ivState.visibility = View.GONE
                    binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_Offline)
                    binding.tvMessage
                }
            }
        }
        val highlightColor = context.color(R.attr.talkieHighlightTextColor)
        // Highlight colour marks a finished recording; all other cases use the theme's secondary
        // text colour. The countdown can later override this while recording.
        target.setTextColor(
            if (recording != null && recording.isFinished()) highlightColor
            else context.color(android.R.attr.textColorSecondary)
        )
        // The countdown exists only while recording; a second one is not started if it is already
        // running. The elapsed duration is floored to whole seconds before subtraction: a
        // recording 3750 ms in takes 3000 ms off maxDuration.
        if (recording == null || !recording.isRecording) {
            countDownTimer?.cancel()
            countDownTimer = null
        } else if (countDownTimer == null) {
            countDownTimer = TalkieCountdownTimer(AudioRecorder.maxDuration - recording.duration / 1000 * 1000, highlightColor).start()
        }
    }

    /**
     * Skipping equal states keeps repeated status refreshes from rebuilding button backgrounds
     * each time.
     */
    private fun changeState(newState: Int) {
        if (state == newState) {
            return
        }
        state = newState
        updateButtonLayout(newState)
    }

    /**
     * Layout 0 shows only the record button. Layouts 1 and 2 show the left and right buttons with
     * swapped roles: 1 puts the playing icon on the left and call end on the right, 2 puts call
     * end on the left and recording on the right. Tints are adjusted per theme, and while exiting
     * all three buttons are hidden whatever newState is.
     */
    private fun updateButtonLayout(newState: Int) {
        if (exiting) {
            binding.btnRecord.visibility = View.GONE
            binding.btnStart.visibility = View.GONE
            binding.btnEnd.visibility = View.GONE
            return
        }
        val isDark = context.isDarkMode()
        if (newState == 0) {
            binding.btnRecord.visibility = View.VISIBLE
            binding.btnStart.visibility = View.GONE
            binding.btnEnd.visibility = View.GONE
        } else if (newState == 1) {
            binding.btnRecord.visibility = View.GONE
            binding.btnStart.visibility = View.VISIBLE
            binding.btnEnd.visibility = View.VISIBLE
            binding.btnStart.setImageResource(context.drawable(R.attr.talkieIconPlaying))
            binding.btnStart.background = createRippleBackground(context.color(R.attr.talkiePlayingButtonColor))
            if (!isDark) {
                binding.btnStart.imageTintList = ColorStateList.valueOf(context.color(android.R.attr.textColorPrimary))
            }
            binding.btnEnd.setImageResource(context.drawable(R.attr.talkieIconCallEnd))
            binding.btnEnd.background = createRippleBackground(context.color(R.attr.talkieCallEndButtonColor))
            if (isDark) {
                binding.btnEnd.imageTintList = null
            }
        } else if (newState == 2) {
            binding.btnRecord.visibility = View.GONE
            binding.btnStart.visibility = View.VISIBLE
            binding.btnEnd.visibility = View.VISIBLE
            binding.btnStart.setImageResource(context.drawable(R.attr.talkieIconCallEnd))
            binding.btnStart.background = createRippleBackground(context.color(R.attr.talkieCallEndButtonColor))
            if (!isDark) {
                binding.btnStart.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
            binding.btnEnd.setImageResource(context.drawable(R.attr.talkieIconRecording))
            binding.btnEnd.background = createRippleBackground(context.color(R.attr.talkieRecordButtonColor))
            if (isDark) {
                binding.btnEnd.imageTintList = ColorStateList.valueOf(Color.WHITE)
            }
        }
    }

    private fun onRecordClick(view: View) {
        startRecording()
    }

    private fun onNoOpClick(view: View) {}

    private fun onCancelClick(view: View) {
        TalkieHelper.endTalkie()
    }

    private fun onCloseClick(view: View) {
        setExiting(false)
    }

    private fun onAvatarClick(view: View) {
        onWindowClick()
    }

    private fun onExitClick(view: View) {
        setExiting(true)
    }

    /**
     * Left and right buttons dispatch on the current layout number; in layouts -1 and 0 clicks on
     * them do nothing.
     */
    private fun onLeftButtonClick(view: View) {
        when (state) {
            1 -> onCallClick()
            2 -> openCallLog()
        }
    }

    private fun onRightButtonClick(view: View) {
        when (state) {
            1 -> openChat()
            2 -> startRecording()
        }
    }

    /**
     * Reports the same error when the microphone permission is missing or when
     * AudioRecorder.startRecording returns anything but 0.
     */
    private fun startRecording() {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            MessageUtils.showErrorMessage(R.string.lumina_mark_voicerecord_error)
            return
        }
        if (AudioRecorder.startRecording(true) != 0) {
            MessageUtils.showErrorMessage(R.string.lumina_mark_voicerecord_error)
        }
    }

    private fun onCallClick() {
        TalkieHelper.dismissCall(relation.uid)
    }

    private fun openChat() {
        TalkieHelper.hangUpCall(Person.fromSearchResult(relation), "talkie.floatwin")
    }

    private fun openCallLog() {
        // Does nothing when no outgoing voice log exists; otherwise a detached copy from
        // copyFromRealm is handed to MessageSender, not the live managed object.
        val callLog = voiceCallLog
        if (callLog != null) {
            MessageSender.sendByType(MainRealmHolder.obtainMainRealm().copyFromRealm(callLog))
        }
    }

    /**
     * Applies relation to the avatar and header and rebuilds the conversation query for its uid.
     * Avatar source priority is a valid friend, then a valid group, then a Person built from the
     * relation.
     */
    private fun bindRelation() {
        val avatarHolder = binding.avatarView.findViewById<View>(R.id.view_unread_message_prompt)
        // Only groups that are still valid get a 5dp inset. The params are updated only when the
        // margin differs.
        val margin = if (relation.serverGroup?.isValid == true) context.dp(5f) else 0
        if (avatarHolder.marginStart != margin) {
            avatarHolder.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                setMargins(margin, margin, margin, margin)
            }
        }
        if (relation.serverFriend?.isValid == true) {
            binding.avatarView.setFriend(relation.serverFriend)
        } else if (relation.serverGroup?.isValid == true) {
            binding.avatarView.setGroup(relation.serverGroup)
        } else {
            binding.avatarView.setPerson(Person.fromSearchResult(relation))
        }
        // Any group relation gets the pill-shaped light backdrop, even when it is no longer valid.
        if (relation.serverGroup != null) {
            binding.avatarView.background = createShapeDrawable(Color.parseColor("#FFF5F5F5"))
        } else {
            binding.avatarView.background = null
        }
        updateNameAndAvatar()
        // This runs on every rebind. The old results get removeAllChangeListeners() and are
        // replaced by a query on the new uid, so onCallLogUpdated follows only the current
        // relation.
        callLogResults?.removeAllChangeListeners()
        callLogResults = MainRealmHolder.obtainMainRealm().where(Conversation::class.java).equalTo("uid", relation.uid).findAllAsync()
        callLogResults!!.addChangeListener { results, _ -> onCallLogUpdated(results) }
    }

    private fun onCallLogUpdated(results: RealmResults<Conversation>) {
        // The mute icon shows only when the first matching conversation's uid is muted; an empty
        // result hides it.
        binding.ivMute.visibility = if (results.firstOrNull()?.let { TalkieHelper.isMuted(it.uid) } == true) View.VISIBLE else View.GONE
        scheduleUpdate()
    }

    /**
     * While a task plays, the header names its sender and the avatar shrinks to 30/36, about 0.83,
     * over a visible backdrop; otherwise it shows relation at full scale.
     */
    private fun updateNameAndAvatar() {
        if (currentTask != null && currentTask!!.state == PlaybackState.PLAYING) {
            binding.tvName.text = currentTask!!.senderRelation.getContactName()
            binding.avatarView.scaleX = 30f / 36f
            binding.avatarView.scaleY = 30f / 36f
            binding.avatarBgView.visibility = View.VISIBLE
        } else {
            binding.tvName.text = relation.getContactName()
            binding.avatarView.scaleX = 1f
            binding.avatarView.scaleY = 1f
            binding.avatarBgView.visibility = View.GONE
        }
    }

    /**
     * Moves the avatar between an 8dp and a 10dp inset without a visible jump. On show the margin
     * jumps to 10dp while translation is set to -2dp, so it still sits at 8dp, then translation
     * animates to 0. On hide translation animates to -2dp, again sitting at 8dp, and at the end
     * translation 0 plus an 8dp margin keeps that spot.
     */
    override fun animateAvatar(show: Boolean) {
        avatarAnimatorSet?.cancel()
        if (show) {
            val delta = context.dp(-2f)
            binding.avatarView.translationX = delta.toFloat()
            binding.avatarView.translationY = delta.toFloat()
            binding.avatarView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                val margin = context.dp(10f)
                setMargins(margin, margin, margin, margin)
            }
            val animators = listOf(
                ObjectAnimator.ofFloat(binding.avatarView, "translationX", delta.toFloat(), 0f),
                ObjectAnimator.ofFloat(binding.avatarView, "translationY", delta.toFloat(), 0f)
            )
            avatarAnimatorSet = AnimatorSet().apply {
                setDuration(200)
                interpolator = AccelerateDecelerateInterpolator()
                playTogether(animators)
                start()
            }
        } else {
            val delta = context.dp(-2f)
            val animators = listOf(
                ObjectAnimator.ofFloat(binding.avatarView, "translationX", binding.avatarView.translationX, delta.toFloat()),
                ObjectAnimator.ofFloat(binding.avatarView, "translationY", binding.avatarView.translationY, delta.toFloat())
            )
            avatarAnimatorSet = AnimatorSet().apply {
                setDuration(200)
                interpolator = AccelerateDecelerateInterpolator()
                playTogether(animators)
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        binding.avatarView.translationX = 0f
                        binding.avatarView.translationY = 0f
                        binding.avatarView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                            val margin = context.dp(8f)
                            setMargins(margin, margin, margin, margin)
                        }
                    }
                })
                start()
            }
        }
    }

    /**
     * Fades the exit overlay and its two buttons between alpha 0 and 1, starting from the mask's
     * current alpha when a fade is interrupted. Duration scales with distance: reversing at alpha
     * 0.4 towards 1 gives 200 × 0.6 = 120 ms. Views are made visible before animating and are
     * hidden again only when a fade-out ends.
     */
    private fun setExiting(exiting: Boolean) {
        if (this.exiting == exiting) {
            return
        }
        this.exiting = exiting
        val fromAlpha = if (binding.exitMaskView.visibility == View.VISIBLE) {
            binding.exitMaskView.alpha
        } else if (exiting) {
            0f
        } else {
            1f
        }
        val toAlpha = if (exiting) 1f else 0f
        val duration = (200 * abs(toAlpha - fromAlpha)).toLong()
        binding.exitMaskView.visibility = View.VISIBLE
        binding.btnExit.visibility = View.VISIBLE
        binding.btnCancel.visibility = View.VISIBLE
        if (exiting) {
            // Entering exit mode hides the action buttons at once; leaving restores them only
            // after the fade-out ends.
            updateButtonLayout(state)
        }
        // Listeners are removed before cancel, so an interrupted fade-out does not hide the
        // overlay the new fade is showing.
        exitAnimatorSet?.removeAllListeners()
        exitAnimatorSet?.cancel()
        val maskAnimator = ObjectAnimator.ofFloat(binding.exitMaskView, "alpha", fromAlpha, toAlpha)
        val exitButtonAnimator = ObjectAnimator.ofFloat(binding.btnExit, "alpha", fromAlpha, toAlpha)
        val cancelButtonAnimator = ObjectAnimator.ofFloat(binding.btnCancel, "alpha", fromAlpha, toAlpha)
        val interpolator = LinearInterpolator()
        maskAnimator.interpolator = interpolator
        exitButtonAnimator.interpolator = interpolator
        cancelButtonAnimator.interpolator = interpolator
        exitAnimatorSet = AnimatorSet().apply {
            playTogether(maskAnimator, exitButtonAnimator, cancelButtonAnimator)
            this.duration = duration
            if (!exiting) {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        updateButtonLayout(state)
                        binding.exitMaskView.visibility = View.GONE
                        binding.btnExit.visibility = View.GONE
                        binding.btnCancel.visibility = View.GONE
                    }
                })
            }
            start()
        }
    }

    /**
     * Fades every control to alpha 0 over 200 ms, then hides them and collapses the window. A call
     * is dropped while isAnimating() reports a running animation.
     */
    private fun hideControlsAnimated() {
        if (isAnimating()) {
            return
        }
        contentAnimatorSet?.cancel()
        val views = listOf(
            binding.tvName, binding.tvMessage, binding.pwState, binding.ivState, binding.ivClose,
            binding.btnRecord, binding.btnStart, binding.btnEnd
        )
        val animators = views.map { ObjectAnimator.ofFloat(it, "alpha", 1f, 0f) }
        contentAnimatorSet = AnimatorSet().apply {
            duration = 200
            playTogether(animators)
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator) {
                    // The close icon is disabled during the fade so it cannot be tapped halfway
                    // out.
                    viewTouchable = true
                    binding.ivClose.isEnabled = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    viewTouchable = false
                    // Resetting to -1 makes the next changeState differ from any real layout, so
                    // buttons are rebuilt after the window expands again.
                    state = -1
                    binding.ivClose.isEnabled = true
                    views.forEach { it.visibility = View.GONE }
                    toggleExpanded()
                }
            })
            start()
        }
    }

    /**
     * Fades the same eight views back to alpha 1; their visibility was set by onShowChanged and
     * updateCallState, not here.
     */
    private fun showControlsAnimated() {
        contentAnimatorSet?.cancel()
        val views = listOf(
            binding.tvName, binding.tvMessage, binding.pwState, binding.ivState, binding.ivClose,
            binding.btnRecord, binding.btnStart, binding.btnEnd
        )
        val animators = views.map { ObjectAnimator.ofFloat(it, "alpha", 0f, 1f) }
        contentAnimatorSet = AnimatorSet().apply {
            duration = 200
            playTogether(animators)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    viewTouchable = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    viewTouchable = false
                }
            })
            start()
        }
    }

    /**
     * Scales a view to 0.9 on press and back to 1 on release or cancel. Returning false leaves the
     * event unconsumed, so the normal click listener still fires.
     */
    private fun View.setScaleTouchListener() {
        setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(200)
                        .setInterpolator(AccelerateDecelerateInterpolator()).start()
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(200)
                        .setInterpolator(AccelerateDecelerateInterpolator()).start()
                }
            }
            false
        }
    }

    /**
     * Builds a filled drawable with pill corners, so both ends are fully rounded whatever the view
     * size.
     */
    private fun createShapeDrawable(color: Int): MaterialShapeDrawable {
        val background = MaterialShapeDrawable()
        background.fillColor = ColorStateList.valueOf(color)
        background.shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCorners(RoundedCornerTreatment())
            .setAllCornerSizes(ShapeAppearanceModel.PILL)
            .build()
        return background
    }

    /**
     * The ripple colour is always th_rippleColorDark, whatever the theme; only the fill colour
     * varies.
     */
    private fun createRippleBackground(color: Int): RippleDrawable {
        val rippleColor = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.th_rippleColorDark))
        return RippleDrawable(rippleColor, createShapeDrawable(color), null)
    }

    /**
     * Reads only the first conversation of the query and yields its call log only when it is
     * outgoing and its type is "Voice"; every other case gives null.
     */
    private val voiceCallLog: CallLog?
        get() {
            var voiceLog: CallLog? = null
            val conversation = callLogResults?.firstOrNull()
            val callLog = conversation?.callLog
            if (callLog != null && !callLog.isIncoming && callLog.type == "Voice") {
                voiceLog = callLog
            }
            return voiceLog
        }

    /**
     * Ticks every 500 ms but writes the message only in the last ten seconds. Displayed seconds
     * are rounded up: 9400 ms remaining gives 9400 / 1000 = 9, shown as 10, and the final tick
     * under one second shows 1.
     */
    private inner class TalkieCountdownTimer(millisInFuture: Long, private val color: Int) : CountDownTimer(millisInFuture, 500) {
        override fun onTick(millisUntilFinished: Long) {
            val seconds = millisUntilFinished / 1000
            if (seconds < 10) {
                binding.tvMessage.setTextColor(color)
                binding.tvMessage.text = context.getString(R.string.Talkie_CallStatusShort_CountDown, seconds + 1)
            }
        }

        override fun onFinish() {
        }
    }

    companion object
}
