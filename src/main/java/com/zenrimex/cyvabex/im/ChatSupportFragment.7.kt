package com.zenrimex.cyvabex.im

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import bus.MessageBus
import app.calllog.playback.CallLogConfig
import app.calllog.playback.ImChatManager
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.view.JTConstraintLayout
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.zenrimex.cyvabex.view.ViewStubHelper
import app.message.MainRealmHolder
import doodle.glide.DoodleGlide
import emoji.EmojiPanel
import events.AppBus
import app.friend2.FriendOps
import app.group.MediaStoreObserverManager
import app.group.PendingKeyTracker
import app.mention.AtTriggerListener
import app.AppRatingHelper
import app.media2.AudioRecorder
import recorder.AudioRecorderListener
import res.R
import app.calllog2.CallLogManager
import app.util2.LogUtil
import app.util2.MtcUserUtils
import app.util2.StoreChannel
import app.util2.ViewUtils
import util.getDimenPx
import util.getThemeColor
import util.isLargeScreen
import util.resolveColor
import util.setMenuItemClick

class ChatSupportFragment : BaseLayoutFragment2(), BottomActionPanel.PanelListener, EmojiPanel.EmojiPagerListener, EmojiPanel.EmojiGridListener, AtTriggerListener, JTConstraintLayout.TouchEventListener, AudioRecorderListener {
    // ==================== Event Classes ====================
    class ConferenceFilter
    class ConferenceDetected

    // ==================== Lifecycle ====================
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launchers are created in onCreate because AndroidX requires
        // registerForActivityResult before the fragment is started.
        super.onCreate(savedInstanceState)

        // Register activity results
        mediaPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePickResult(this, result)
        }
        mediaPreviewLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleFilePickResult(this, result)
        }
        takeCameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleCameraResult(this, result)
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        PendingKeyTracker.clear()
        MessageBus.getDefault().register(this)
        DoodleGlide.getInstance().load(requireContext())
        AudioRecorder.addListener(this)
        // loadPerson must run first, because everything after it reads person.
        loadPerson()
        LogUtil.debug(className, person.toString())

        // A maxCount of 1 opens the screen straight into single-pick selection. Back and home then
        // finish without a result instead of only leaving selection.
        if (maxCount == 1) {
            enterSelectionMode(null)
        }

        setupRecyclerView()
        loadChatData()

        // Record the current chat uid
        setCurrentUidAndSave(person.uid)

        bindViewEvents()

        // atTextWatcher is detached while the saved draft is restored, so putting text into the
        // field cannot start mention detection. lastInputText records what was loaded, so the
        // draft is written back only if the user changes it.
        viewBinding().bottomPanel.apply {
            atTextWatcher = null
            inputText = displayName.also { lastInputText = it }
            atTextWatcher = this@ChatSupportFragment.atTextWatcher
            // For reserved dash ids the panel is enabled only when person.muted is true. Every
            // other uid keeps it enabled.
            isEnabled = if (MtcUserUtils.isReservedDashId(person.uid)) person.muted else true
            bindPanel(mediaController, person, this@ChatSupportFragment, this@ChatSupportFragment)
        }

    }

    /**
     * The call log observer and current uid are held only while the chat is visible.
     * onSupportVisible restores both.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        actionAdapter?.dismiss()
        actionHandler.stopIfPlaying(null)

        // Unregister the call log observer
        MediaStoreObserverManager.getInstance().unregisterObserver(requireContext(), CallLogConfig)

        // Clear input focus when hidden
        viewBinding().bottomPanel.clearInputFocus()

        // Clear current chat UID when fragment is not visible
        clearCurrentUid()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Record the current chat uid
        selectUid(person.uid)
        MainRealmHolder.obtainMainRealm().also {
            ImChatManager.resetReadStates(it, person.uid)
        }
        if (StoreChannel.isFamilyMode() || isLargeScreen()) {
            CallLogManager.syncCallLogForUser(person.uid)
        }
        AppBus.post(ConferenceDetected())

        // Re-register the call log observer
        MediaStoreObserverManager.getInstance().registerObserver(requireContext(), CallLogConfig)
    }

    override fun onDestroyView() {
        viewBinding().rootLayout.apply {
            setOnDispatchTouchEventListener(null)
        }
        viewBinding().recyclerView.apply {
            adapter = null
            removeOnScrollListener(sectionHelper)
            // A pending scrollRunnable could otherwise run against a view that is being torn down.
            removeCallbacks(scrollRunnable)
        }
        viewBinding().bottomPanel.apply {
            // The draft is written only when the text differs from what was loaded, which avoids a
            // Realm write for untouched input.
            if (lastInputText != inputText) {
                runRealmWrite(person.uid, inputText)
            }
        }
        AudioRecorder.removeListener(this)
        MessageBus.getDefault().unregister(this)
        DoodleGlide.getInstance().clear()

        // App rating: flag once both received and sent counts reach their thresholds
        if (receivedImCount >= AppRatingHelper.getImReceivedCount() &&
                sentImCount >= AppRatingHelper.getImSentCount()) {
            AppRatingHelper.flagIm()
        }

        // Clear selected chat when fragment is destroyed
        clearSelectedChat()

        resetState()

        // super.onDestroyView runs last, so viewBinding() is still valid for the cleanup above it.
        super.onDestroyView()
    }

    override fun onDestroy() {
        mediaPickerLauncher.unregister()
        mediaPreviewLauncher.unregister()
        takeCameraLauncher.unregister()
        super.onDestroy()
    }

    override fun onNewBundle(newBundle: Bundle?) {
        super.onNewBundle(newBundle)

        // Inside run, uid and the other bare members belong to the incoming Person, while person
        // is the fragment's current one. The block ends in an assignment, so it is never null; the
        // trailing return only fires when the bundle or its "arg_person" entry is missing.
        newBundle?.let { BundleCompat.getParcelable(it, "arg_person", Person::class.java) }?.run {
            // Reopening the chat that is already shown only scrolls and clears badges, so the
            // draft, selection and loaded messages stay.
            if (uid == person.uid) {
                scrollToTop()
                clearBadges()
                return
            }
            // The draft must be saved here, before person is replaced below, because person.uid
            // still names the chat being left.
            viewBinding().bottomPanel.apply {
                if (lastInputText != inputText) {
                    runRealmWrite(person.uid, inputText)
                }
            }

            // Leave selection mode when switching chats
            if (isEditing) {
                exitSelectionMode()
            }

            AppBus.post(ConferenceFilter())

            // For reserved ids, prefer the person built from the stored friend
            val person = if (MtcUserUtils.isReservedUnderscoreId(uid)) {
                val obtainMainRealm = MainRealmHolder.obtainMainRealm()
                FriendOps.findOrCreateFriend(obtainMainRealm, this)?.let { friend ->
                    Person.fromServerFriend(friend).setUserInfo(userInfo)
                }
            } else null
            // If no stored friend is found, the Person from the bundle is used as it is.
            this@ChatSupportFragment.person = person ?: this
        }
            ?: return

        LogUtil.debug(className, person.toString())

        // The old chat's messages and state are cleared before loadChatData, so rows from two
        // chats never mix.
        messageList.clear()
        adapter.setPerson(person)

        // Reset selected chat when switching to a new chat
        clearSelectedChat()
        resetState()

        loadChatData()

        // Update selected chat when receiving new bundle
        selectUid(person.uid)

        // Update the current chat uid
        setCurrentUidAndSave(person.uid)

        // Reset read states when new bundle is received
        MainRealmHolder.obtainMainRealm().also {
            ImChatManager.resetReadStates(it, person.uid)
        }

        if (StoreChannel.isFamilyMode() || isLargeScreen()) {
            CallLogManager.syncCallLogForUser(person.uid)
        }

        updateNotificationBar()
        AppBus.post(ConferenceDetected())

        // Refresh menu when bundle changes
        invalidateOptionsMenuSupport()

        viewBinding().bottomPanel.apply {
            atTextWatcher = null
            inputText = displayName.also { lastInputText = it }
            atTextWatcher = this@ChatSupportFragment.atTextWatcher
            isEnabled = if (MtcUserUtils.isReservedDashId(person.uid)) person.muted else true
            hideReply()
            handleBackPressed(true)
        }
    }

    override fun onBackPressedSupport(): Boolean {
        if (isEditing) {
            if (maxCount == 1) {
                finishWithoutResult()
            } else {
                exitSelectionMode()
            }
            return true
        } else if (viewBinding().bottomPanel.handleBackPressed(false)) {
            return true
        }
        // The press is always reported as handled, so the fragment pops itself.
        pop()
        return true
    }

    override fun onHomeUpPressedSupport() {
        if (isEditing) {
            if (maxCount == 1) {
                finishWithoutResult()
            } else {
                exitSelectionMode()
            }
            return
        }
        pop()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)

        data?.let {
            // This return leaves onFragmentResult. Results without data or without RESULT_OK are
            // ignored, and request codes other than 1 and 2 do nothing.
            if (resultCode != Activity.RESULT_OK) return

            when (requestCode) {
                1 -> {
                    sendDoodleMessage(it)
                }
                2 -> {
                    sendLocationMessage(it)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every row is rebound so items pick up resources for the new configuration.
        adapter.notifyDataSetChanged()
        updateAvatar()
    }

    // ==================== Menu ====================
    override fun onCreateOptionsMenuSupport(menu: Menu) {
        viewBinding().toolbar.inflateMenu(R.menu.menu_chat_support)
        setMenuItemClick(menu.findItem(R.id.action_voice_call)) { startVoiceCall(this) }
        setMenuItemClick(menu.findItem(R.id.action_video_call)) { startVideoCall(this) }
        setMenuItemClick(menu.findItem(R.id.action_delete)) { deleteSelectedLogs(this) }
        setMenuItemClick(menu.findItem(R.id.action_check)) { checkPermissionGate(this) }
        setMenuItemClick(menu.findItem(R.id.action_done)) { refreshChatState(this) }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        val voiceItem = menu.findItem(R.id.action_voice_call)
        val videoItem = menu.findItem(R.id.action_video_call)
        val deleteItem = menu.findItem(R.id.action_delete)
        val checkItem = menu.findItem(R.id.action_check)
        val doneItem = menu.findItem(R.id.action_done)
        if (isEditing) {
            voiceItem.isVisible = false
            videoItem.isVisible = false
            // In single-pick mode only Done is shown. In multi-select, Delete and Check are shown
            // instead. Each is enabled once at least one item is selected.
            if (maxCount == 1) {
                doneItem.isVisible = true
                ProHelper.getInstance()
                    .enableMenuItem(requireContext(), doneItem, resolveColor(R.dimen.menu_item_tint), selectedItems.size > 0)
            } else {
                deleteItem.isVisible = true
                checkItem.isVisible = true
                ProHelper.getInstance().enableMenuItem(requireContext(), deleteItem,
                    ContextCompat.getColor(requireContext(), R.color.action_destructive), selectedItems.size > 0)
                ProHelper.getInstance().enableMenuItem(requireContext(), checkItem,
                    ContextCompat.getColor(requireContext(), R.color.action_destructive), selectedItems.size > 0)
            }
        } else if (MtcUserUtils.isReservedDashId(person.uid)) {
            deleteItem.isVisible = false
            checkItem.isVisible = false
            voiceItem.isVisible = true
            videoItem.isVisible = true
            val enabled = person.muted
            voiceItem.isEnabled = enabled
            voiceItem.icon!!.alpha = if (enabled) 255 else 127
            videoItem.isEnabled = enabled
            videoItem.icon!!.alpha = if (enabled) 255 else 127
        } else {
            deleteItem.isVisible = false
            checkItem.isVisible = false
            voiceItem.isVisible = true
            videoItem.isVisible = true
        }
    }

    // ==================== Banner ====================
    fun updateBannerView() {
        // The banner exists only on the custom store channel.
        if (!StoreChannel.isCustomChannel()) return

        if (person.vipFlag) {
            // This stops a second banner being inflated while one is already being built. A
            // non-null anchorView means the banner is already attached.
            if (bannerInflating) return

            if (anchorView == null) {
                bannerInflating = true
                val view = View.inflate(requireContext(), R.layout.view_chat_banner, null)
                val cardView = view.findViewById<CardView>(R.id.cv).apply {
                    ViewUtils.adjustDialogWidth(this)
                    val params = layoutParams as LinearLayout.LayoutParams
                    params.topMargin = this@ChatSupportFragment.getDimenPx(R.dimen.cb04).toInt()
                    layoutParams = params
                }
                val textView = view.findViewById<VectorCompatTextView>(R.id.tv).apply {
                    setText(R.string.vip_ads_other_item1_title)
                    setVectorDrawableStart(R.drawable.ic_vip_05)
                }
                view.findViewById<ViewStub>(R.id.stub).let {
                    ViewStubHelper(it).show()
                }
                view.findViewById<ImageView>(R.id.iv_other).apply {
                    imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), this@ChatSupportFragment.getThemeColor(android.R.attr.textColorSecondary)))
                    setOnClickListener {
                        removeChildView(this@ChatSupportFragment, view, it)
                    }
                }
                view.findViewById<TextView>(R.id.tv_other).apply {
                    setText(R.string.vip_ads_other_item1_desc)
                    setOnClickListener {
                        openMessageChat(this@ChatSupportFragment, it)
                    }
                }
                viewBinding().rootLayout.addView(view, RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                })
                anchorView = view
            }
        } else {
            // Once vipFlag is cleared, any banner that was added earlier is removed from the
            // layout.
            anchorView?.also {
                viewBinding().rootLayout.removeView(it)
                anchorView = null
            }
        }
    }

    // ==================== Holder Classes ====================
    class ViewPosition(val view: View, val position: Int)

    class ViewCallLog(val view: View, val callLog: CallLog)

    class ViewOffset(val view: View, val offset: Int)
}
