/*
 * Lists the second phone's missed-call conversations from the main Realm, with a header that opens
 * a VIP dialog and an empty view built when the list runs empty. Calls go out from the user's
 * active second phone number. The start-call button picks a number from the address book, asks for
 * contacts permission once if reading it fails, then asks for call permission before calling; a
 * row's call button calls that row's person directly. Tapping a row opens its chat. A long press
 * shows a delete popup at the last touch-down point that onTouch records, and a confirmed delete
 * runs as one Realm transaction. onDestroyView removes the Realm change listener that
 * onViewCreated adds.
 */
package com.zenrimex.cyvabex.secondphone

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.calllog.CallLog
import app.calllog2.CallLogManager2
import app.calllog2.CallConversationDao
import com.zenrimex.cyvabex.calllog.OutCallConversation
import app.calllog2.SystemMessageSpans
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.VipBadgeSpan
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSecondPhoneCallBinding
import app.databinding.IconTextsBinding
import app.databinding.TwoImageBinding
import com.cyvabex.ui.CallHelper
import com.trello.rxlifecycle4.android.FragmentEvent
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.message.RealmHelper
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException as AppException
import app.friend2.FriendOps
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.exceptions.Exceptions
import io.realm.RealmResults
import io.realm.Sort
import app.contact.PhoneNumbers
import popup.DropdownPopupObservable
import account.ActivityResultSource
import account.ViewClickObservables
import app.util2.DrawableUtils
import app.util2.LogUtil
import util.PermissionHelper
import util.TouchPoint
import util.dp
import app.binding2.ViewBindingDelegate as FragmentBindingDelegate
import app.vip.VipDialogLauncher
import app.secondphone.SecondPhoneNavHostSupportFragment
import app.secondphone.SecondPhoneVipUtils
import com.zenrimex.cyvabex.profile.JTProfileManager
import java.util.regex.Pattern

class SecondPhoneRecentsFragment : BaseLayoutFragment(R.layout.fragment_second_phone_call), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener,
    BaseQuickAdapter.OnItemChildClickListener, View.OnTouchListener {

    private val binding: FragmentSecondPhoneCallBinding by FragmentBindingDelegate()

    /**
     * Passed as trackFrom to CallHelper.startCall and VipDialogLauncher.
     */
    override fun getTrackFrom(): String = "secondPhoneRecents"

    /**
     * Live results assigned in onViewCreated; onDestroyView reads it, which relies on
     * onViewCreated having run first.
     */
    private lateinit var conversations: RealmResults<OutCallConversation>
    private lateinit var adapter: RecentsAdapter
    /**
     * Last ACTION_DOWN point on any row, set by onTouch and read by onItemLongClick; while it is
     * null a long press shows no popup.
     */
    private var touchInfo: TouchPoint? = null

    private fun startCallFromNumber() {
        // With no active second phone number nothing is emitted, so the picker never opens. Errors
        // are logged and then dropped, so the chain ends quietly, and it is cut off when the view
        // is destroyed.
        getUserSecondPhone()
            .flatMap { queryPhoneContact(it) }
            .doOnError { logCallFailure(it) }
            .onErrorResumeWith(Observable.empty())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * A cancelled pick fails the RESULT_OK filter, so the chain completes without calling anyone.
     */
    private fun queryPhoneContact(fromPhone: String) =
        ActivityResultSource.startActivityForResult(childFragmentManager, createPickContactIntent())
            .filter { it.resultCode == Activity.RESULT_OK }
            .map { it.data!! }
            .flatMap { intent ->
                Observable.just(intent)
                    .map {
                        // A null result becomes an error, which is what sends control into
                        // retryWhen below.
                        getContactInfo(requireContext(), it)
                            ?: throw Exceptions.propagate(AppException("getContactInfo fail"))
                    }
                    // Reading the picked contact may fail without the contacts permission: ask for it once, then retry.
                    .retryWhen { throwables ->
                        var permissionRequested = false
                        // The flag is local to this retryWhen, so at most one permission request
                        // is made per pick. If that request is granted, it emits true and the same
                        // intent is read again. Any failure after that, or a failure while the
                        // permission is already held, is passed on to logCallFailure.
                        throwables.flatMap { error ->
                            if (!permissionRequested && !PermissionHelper.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)) {
                                PermissionHelper.requestContactsPermission(this)
                                    .map { result ->
                                        if (!result.granted) {
                                            // A denial ends the retries with this error instead of
                                            // reading the contact again.
                                            throw Exceptions.propagate(AppException("contact permission is not allowed"))
                                        }
                                        true
                                    }
                                    .doOnSubscribe { permissionRequested = true }
                            } else {
                                Observable.error<Boolean>(error)
                            }
                        }
                    }
            }
            .flatMap { contactInfo ->
                PermissionHelper.requestCallPermission(this)
                    .filter { it.granted }
                    .doOnNext {
                        // The formatted number is used both as the Person's number and for the
                        // friend lookup, so a number typed in local form is handled the same way
                        // as the stored friend's number.
                        val phone = PhoneNumbers.formatForDefaultCountry(requireContext(), contactInfo.phoneNumber)
                        // The Realm is closed by use once the call has been started.
                        RealmHelper.openRealm().use { realm ->
                            val person = Person.fromNumber(null, phone, contactInfo.displayName).setNumber(phone)
                            val friend = FriendOps.findOrUpdateFriend(realm, person, false)
                            // When no friend is returned, the call goes to the unsaved person
                            // built from the picked contact.
                            val callee = if (friend != null) Person.fromFriend(friend) else person
                            CallHelper.startCall(requireContext(), callee, trackFrom, "contacts", "toPhone", fromPhone)
                        }
                    }
            }

    /**
     * Replaces each "##" in the hint with a 24dp VIP badge span. For "Upgrade ## now" the match
     * has start 8 and end 10, so the badge covers those two characters.
     */
    private fun createEmptyView(): View {
        val emptyBinding = DataBindingUtil.bind<IconTextsBinding>(View.inflate(requireContext(), R.layout.view_sp_empty, null))!!
        emptyBinding.secondText.apply {
            val text = getString(R.string.second_phone_empty_hint)
            val spannable = SpannableStringBuilder(text)
            val matcher = Pattern.compile("##").matcher(text)
            val size = dp(24f)
            while (matcher.find()) {
                // A new drawable is fetched on each match, so every span gets its own bounds.
                val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.vector_vip_badge)!!
                val start = matcher.start()
                val end = matcher.end()
                val vfd = DrawableUtils.tintDrawable(drawable, ContextCompat.getColor(requireContext(), R.color.colorSecondaryPhoneBg))!!
                // Without bounds the span would have no size to draw the badge at.
                vfd.setBounds(0, 0, size, size)
                spannable.setSpan(VipBadgeSpan(vfd), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            setText(spannable)
        }
        return emptyBinding.root
    }

    override fun onDestroyView() {
        // Done before super so that the live results stop notifying an adapter whose view is gone.
        conversations.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        conversations = CallLogManager2.queryMissedCallConversations(MainRealmHolder.obtainMainRealm())
        adapter = RecentsAdapter(conversations, this)
        adapter.addHeaderView(DataBindingUtil.inflate<TwoImageBinding>(layoutInflater, R.layout.two_image, null, false).root)
        // The header's single layout is the first child of headerLayout; its margins are set here,
        // not in XML.
        adapter.headerLayout.getChildAt(0).apply {
            val lp = layoutParams as LinearLayout.LayoutParams
            lp.leftMargin = requireContext().resources.getDimensionPixelSize(R.dimen.spaceLarge)
            lp.rightMargin = requireContext().resources.getDimensionPixelSize(R.dimen.spaceLarge)
            lp.topMargin = dp(8f)
            lp.bottomMargin = dp(16f)
            layoutParams = lp
            setOnClickListener {
                // Assumes this fragment sits exactly three levels below a
                // SecondPhoneNavHostSupportFragment; with any other nesting, the cast throws.
                val navHost = requireParentFragment().requireParentFragment().requireParentFragment() as SecondPhoneNavHostSupportFragment
                VipDialogLauncher(navHost, trackFrom).observeResult()
                    .subscribe()
            }
        }
        // Keeps the header visible while the empty view is shown.
        adapter.setHeaderAndEmpty(true)
        adapter.bindToRecyclerView(binding.recyclerView)
        adapter.onItemClickListener = this
        adapter.onItemLongClickListener = this
        adapter.onItemChildClickListener = this
        // Added after the adapter is bound, so the empty view it may create has a list to attach
        // to.
        conversations.addChangeListener(EmptyViewObserver(adapter, this))

        ViewClickObservables.throttledClicks(binding.ivStartCall)
            .doOnNext { startCallFromNumber() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Builds the empty view only the first time the count reaches zero; after that the same view
     * is reused.
     */
    class EmptyViewObserver(adapter: RecentsAdapter, private val owner: SecondPhoneRecentsFragment) : RealmAdapterListener(adapter, 1) {

        override fun onItemCountChanged(itemCount: Int, initial: Boolean) {
            if (itemCount == 0 && owner.adapter.emptyView == null) {
                owner.adapter.emptyView = owner.createEmptyView()
            }
        }
    }

    class RecentsAdapter(datas: RealmResults<OutCallConversation>, private val touchListener: View.OnTouchListener) :
        BaseQuickAdapter<OutCallConversation, BaseViewHolder>(R.layout.item_conversation_cover, datas) {
        override fun convert(helper: BaseViewHolder, item: OutCallConversation) {
            helper.apply {
                getView<AvatarView>(R.id.item_conversation_icon).setInvite(item)
                // Name colour follows the call status. The summary is the friend's phone number,
                // which is null when the conversation has no friend.
                setText(R.id.item_conversation_name, item.name)
                    .setTextColor(R.id.item_conversation_name, SystemMessageSpans.getCallLogColor(mContext, item.status))
                    .setText(R.id.item_conversation_timestamp, SystemMessageSpans.formatTime(mContext, item.timestamp, false))
                    .setText(R.id.item_conversation_summary, item.friend?.phone)
                    .setImageDrawable(R.id.btn_call, DrawableUtils.tintDrawable(AppCompatResources.getDrawable(mContext, R.drawable.vector_call_off),
                                                                                ContextCompat.getColor(mContext, R.color.colorSecondaryPhone)))
                    .addOnClickListener(R.id.btn_call)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Every row gets the fragment's touch listener, so a touch-down point is recorded
            // before any long press on that row.
            holder.itemView.setOnTouchListener(touchListener)
            return holder
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val callee = Person.fromContactRecord(adapter.getItem(position) as OutCallConversation)
        // If call permission is refused, the filter drops the number and no call is made.
        getUserSecondPhone()
            .flatMap { fromPhone ->
                PermissionHelper.requestCallPermission(this)
                    .filter { it.granted }
                    .map { fromPhone }
            }
            .doOnNext { fromPhone ->
                CallHelper.startCall(requireContext(), callee, trackFrom, "recents", "toPhone", fromPhone)
            }
            .subscribe()
    }

    /**
     * Expects the parent fragment to be a SecondPhoneMainNavFragment; "MinCall" is the call-log
     * type that confirmDelete also clears.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (parentFragment as SecondPhoneMainNavFragment).navigate(R.id.outChatNavFragment, OutChatNavFragment.createArguments(Person.fromContactRecord(adapter.getItem(position) as OutCallConversation), "MinCall").apply {
            putString("arg_def_from_path", this@SecondPhoneRecentsFragment.trackFromPath)
        })
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // The uid is taken now because the live list can change while the popup and the dialog are
        // open.
        val uid = (adapter.getItem(position) as OutCallConversation).uid
        touchInfo?.run {
            DropdownPopupObservable(view, x, y, rawX, rawY, listOf(getString(R.string.delete)))
                .flatMap {
                    ConfirmDialog.Builder(this@SecondPhoneRecentsFragment)
                        .title(getString(R.string.confirm_delete_title))
                        .positiveButton(getString(R.string.confirm_delete_ok))
                        .negativeButton(getString(R.string.confirm_delete_cancel))
                        .build()
                        .show()
                }
                .filter { it }
                .doOnNext {
                    // The row is looked up again by uid. If it has gone in the meantime, the index
                    // is -1 and nothing is deleted.
                    val current = adapter.data.indexOfFirst { item -> (item as OutCallConversation).uid == uid }
                    if (current >= 0) confirmDelete(adapter, current, it)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
        // The long press is always consumed, even when no popup could be shown.
        return true
    }

    companion object {

        private fun confirmDelete(adapter: BaseQuickAdapter<*, *>, position: Int, isDelete: Boolean) {
            val uid = (adapter.getItem(position) as OutCallConversation).uid
            // The conversation delete, the log cleanup and the rebuild all commit together or not
            // at all.
            MainRealmHolder.obtainMainRealm().executeTransaction { realm ->
                realm.where(OutCallConversation::class.java).equalTo("uid", uid).findFirst()?.deleteFromRealm()
                val latest = realm.where(CallLog::class.java).equalTo("uid", uid)
                    .sort("timestamp", Sort.DESCENDING).findFirst()
                // Both lookups must run before the delete on the next lines. For example, with a
                // MinCall log at t=5 and another log at t=3, both lookups return t=5, so after the
                // delete the conversation is rebuilt from t=3. If the newest log is not a MinCall,
                // no rebuild happens.
                val latestMinCall = realm.where(CallLog::class.java).equalTo("uid", uid).equalTo("type", "MinCall")
                    .sort("timestamp", Sort.DESCENDING).findFirst()
                // If uid has no call logs at all, both values are null and count as equal, so a
                // rebuild is still attempted. Nothing is saved when no call log is left.
                val minCallWasLatest = latest == latestMinCall
                realm.where(CallLog::class.java).equalTo("uid", uid).equalTo("type", "MinCall").findAll().deleteAllFromRealm()
                // The newest call log is gone, so rebuild the conversation from the remaining ones.
                if (minCallWasLatest) {
                    realm.where(CallLog::class.java).equalTo("uid", uid).sort("timestamp", Sort.DESCENDING).findFirst()?.let { CallConversationDao.saveCallLog(realm, it) }
                }
            }
        }

        private fun logCallFailure(throwable: Throwable) {
            // Only startCallFromNumber's error path calls this.
            LogUtil.error("SecondPhoneCallFragment", "call fail", throwable)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only touch-down is recorded. Returning false lets the row's click and long-click
        // handling go on.
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchInfo = TouchPoint(event.x, event.y, event.rawX, event.rawY)
        }
        return false
    }
}

/**
 * The number that the user's calls go out from: the caller ID when it is one of the user's active
 * second phone numbers, else the first of them. Without an active number nothing is emitted.
 */
private fun getUserSecondPhone(): Observable<String> = Observable.defer {
    // Inside defer, the profile is read at subscribe time, so each call sees the current numbers
    // and caller ID.
    val profile = JTProfileManager.getInstance()
    val numbers = profile.secondPhoneList
        .filter { SecondPhoneVipUtils.isActiveSecondPhone(it) && !it.phoneNumber.isNullOrEmpty() }
        .map { it.phoneNumber!! }
    val callerId = profile.callerId
    when {
        numbers.isEmpty() -> Observable.empty()
        // With numbers ["A", "B"], a caller ID of "B" gives "B"; a caller ID of "C", or none,
        // gives "A".
        numbers.contains(callerId) -> Observable.just(callerId)
        else -> Observable.just(numbers[0])
    }
}

/** Picks one phone number from the address book. */
private fun createPickContactIntent(): Intent =
    Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)

/** A number picked from the address book, with its contact's name. */
private class PickedContact(val displayName: String?, val phoneNumber: String)

/**
 * Reads the picked number and its contact's name; null when the result names no number or the
 * address book can't be read.
 */
private fun getContactInfo(context: Context, data: Intent): PickedContact? {
    val uri = data.data ?: return null
    val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
    return try {
        // A null cursor gives null through ?.use. Column 0 is the number and column 1 is the name,
        // matching the projection order.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) PickedContact(cursor.getString(1), cursor.getString(0)) else null
        }
    } catch (e: SecurityException) {
        // A null here makes getContactInfo's caller raise the error that leads to the contacts
        // permission request.
        null
    }
}
