/*
 * Reads the shared talkie state from TalkieHelper (the active flag, the current target, the call
 * states by uid and the playing task) and redraws two text views from it on each listener
 * callback. onViewCreatedSupport registers the listener, then either shows the guide, whose result
 * activates or closes the screen, or activates at once. The talk button's touch events drive
 * recording. onDestroyView unregisters and clears the current person, and the screen pops itself
 * whenever talkie turns off.
 */
package com.zenrimex.cyvabex.talkie

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import app.callback.PlaybackState
import app.callback.TalkiePlayTask
import app.callback.VoiceRecording
import app.group2.GroupRelation
import app.group2.getContactName
import app.guide.TalkieGuideDialogFragment
import app.media2.AudioRecorder
import app.util2.MessageUtils
import app.util2.launchMainFragment
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import me.yokeyword.fragmentation.ISupportFragment
import util.PermissionHelper

/**
 * The talkie screen: it turns talkie on for the conversation it was opened with (after the guide,
 * the first time), shows whom a press talks to and what is playing or being recorded, and records
 * while the talk button is held. Letting go sends the clip; an end button turns talkie off.
 */
class JTTalkieSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_talkie), TalkieHelper.TalkieListener {

    private lateinit var nameText: TextView
    private lateinit var statusText: TextView

    override fun getClassName(): String = "JTTalkieSupportFragment"

    override fun getSupportToolbar(): Toolbar? = null

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = "talkie"

    /**
     * This is read on each use. When it is null, an active talkie keeps its target, and a screen
     * with talkie off closes.
     */
    private val uid: String?
        get() = arguments?.getString(ARG_UID)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        nameText = view.findViewById(R.id.talkieName)
        statusText = view.findViewById(R.id.talkieStatus)
        view.findViewById<View>(R.id.talkieEndButton).setOnClickListener {
            TalkieHelper.endTalkie()
            pop()
        }
        // Returning true consumes the whole gesture, so the button still gets ACTION_UP or
        // ACTION_CANCEL; ACTION_MOVE matches no branch and does nothing.
        view.findViewById<View>(R.id.talkieTalkButton).setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> startRecording()
                MotionEvent.ACTION_UP -> sendRecording()
                MotionEvent.ACTION_CANCEL -> TalkieHelper.activeTarget?.let { TalkieHelper.dismissCallForUid(it.uid) }
            }
            true
        }
        // This is registered before the guide can be shown, so its result is not missed, and it is
        // bound to viewLifecycleOwner so it goes away with the view.
        childFragmentManager.setFragmentResultListener(TalkieGuideDialogFragment.REQUEST_KEY_TALKIE_GUIDE, viewLifecycleOwner) { _, result ->
            if (result.getBoolean(TalkieGuideDialogFragment.ARG_RESULT_KEY_GUIDE_COMPLETE)) {
                JTProfileManager.getInstance().setTalkieGuideShownVersion()
                activate()
            } else {
                pop()
            }
        }
        // It is added before activate so that callbacks fired while talkie starts already reach
        // refresh.
        TalkieHelper.addListener(this)
        if (!JTProfileManager.getInstance().isTalkieGuideShown) {
            TalkieGuideDialogFragment.show(this)
        } else {
            activate()
        }
    }

    /**
     * This runs when showForUid reuses an open screen: a uid passed in becomes the current person,
     * and the views are redrawn.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        args?.getString(ARG_UID)?.let { TalkieHelper.setCurrentPerson(Person.create(null, it, null)) }
        refresh()
    }

    override fun onDestroyView() {
        TalkieHelper.removeListener(this)
        // Talkie is not ended here; on this screen only the end button calls endTalkie.
        TalkieHelper.setCurrentPerson(null)
        super.onDestroyView()
    }

    /**
     * Turns talkie on with this screen's conversation, or, when it is on already, makes that
     * conversation the one a press talks to. A busy call ends the screen.
     */
    private fun activate() {
        val uid = uid
        // Talkie already on changes the target only when a uid is given. Talkie off with a uid
        // starts it and then sets the person. No uid or a refused start closes the screen without
        // a refresh.
        if (TalkieHelper.active) {
            uid?.let { TalkieHelper.setCurrentPerson(Person.create(null, it, null)) }
        } else if (uid == null || !TalkieHelper.startTalkie(this, Person.create(null, uid, null))) {
            pop()
            return
        } else {
            TalkieHelper.setCurrentPerson(Person.create(null, uid, null))
        }
        refresh()
    }

    private fun startRecording() {
        if (!TalkieHelper.active) return
        // The error shows when the permission is missing or startRecording returns anything but 0.
        // The permission is not requested here.
        if (!PermissionHelper.hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            || AudioRecorder.startRecording(true) != 0) {
            MessageUtils.showErrorMessage(R.string.lumina_mark_voicerecord_error)
        }
    }

    private fun sendRecording() {
        // With no active target, a release sends nothing, so a press made while talkie was off has
        // no effect.
        val target = TalkieHelper.activeTarget ?: return
        TalkieHelper.hangUpCall(Person.create(null, target.uid, target.name), "talkie.screen")
    }

    private fun refresh() {
        // TalkieHelper callbacks and onNewBundle can come when there is no view; this guard keeps
        // refresh from touching the lateinit text views then.
        if (!isAdded || view == null) return
        val target = TalkieHelper.activeTarget
        nameText.text = target?.getContactName() ?: ""
        val playing = TalkieHelper.playingTask?.takeIf { it.state == PlaybackState.PLAYING }
        val recording = target?.let { TalkieHelper.getCallStates()[it.uid] }
        // The order of the branches sets priority. Recording beats playback, and playback beats a
        // finished or preparing clip. For example, while a clip plays, a target that is recording
        // shows Recording, and once its clip is finished the sender's name shows instead.
        statusText.text = when {
            recording?.isRecording == true -> getString(R.string.Talkie_CallStatusShort_Recording)
            playing != null -> playing.senderRelation.getContactName()
            recording?.isFinished() == true -> getString(R.string.Talkie_CallStatusShort_Recorded)
            recording != null -> getString(R.string.Talkie_CallStatusShort_Preparing)
            else -> getString(R.string.Talkie_CallStatusShort_Waiting)
        }
    }

    override fun onTargetChanged(target: GroupRelation) = refresh()

    override fun onCallStateUpdated(uid: String, callState: VoiceRecording?) = refresh()

    override fun onTaskUpdated(task: TalkiePlayTask) = refresh()

    override fun onTalkieActiveChanged(active: Boolean) {
        if (!active && isAdded) pop()
    }

    companion object {
        private const val ARG_UID = "uid"

        fun createArgs(uid: String?): Bundle = bundleOf(ARG_UID to uid)

        fun newInstance(uid: String?): JTTalkieSupportFragment =
            JTTalkieSupportFragment().apply { arguments = createArgs(uid) }

        /** Opens the talkie screen in the main activity, from a notification or another window. */
        @JvmStatic
        fun start(context: Context, uid: String?) {
            launchMainFragment(context, JTTalkieSupportFragment::class.java, createArgs(uid))
        }

        /** Turns talkie on with uid's conversation from a screen; TalkieHelper opens this screen. */
        fun start(navigator: FragmentNavigator, uid: String) {
            TalkieHelper.startTalkie(navigator, Person.create(null, uid, null))
        }

        fun show(context: Context, uid: String?) = start(context, uid)

        fun show(navigator: FragmentNavigator, uid: String?) {
            navigator.start(newInstance(uid))
        }

        /**
         * addStack puts a new screen on the stack; otherwise an open talkie screen is brought back
         * and told the uid.
         */
        fun showForUid(navigator: FragmentNavigator, uid: String?, addStack: Boolean) {
            // Fragmentation's SINGLETASK pops the screens above an existing instance; when there
            // is none, a new screen starts as usual.
            if (addStack) {
                navigator.start(newInstance(uid))
            } else {
                navigator.start(newInstance(uid), ISupportFragment.SINGLETASK)
            }
        }
    }
}
