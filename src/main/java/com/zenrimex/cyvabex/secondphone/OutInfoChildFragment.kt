/*
 * Shows a Person taken from the fragment arguments and keeps it in step with the matching
 * ServerFriend record in the main Realm. When the view is created, initPerson fills in a default
 * source, opens a live ServerFriend query by uid and binds a PersonObservable to the layout. Each
 * change to that query copies the changed fields into both the Person and the observable.
 * Throttled clicks either open a menu whose rename entry sends an edited friend copy through
 * MessageSender, or ask for call permission, start a call and pop the parent fragment. The query
 * listener is removed in onDestroyView, and the click and rename streams end at view destruction.
 */
package com.zenrimex.cyvabex.secondphone

import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.databinding.BaseObservable
import androidx.databinding.DataBindingUtil
import account.ViewClickObservables
import app.binding2.ViewBindingDelegate
import app.dialog2.EditTextDialog
import app.dialog2.SingleChoiceDialogs
import app.friend2.FriendNames
import app.group.MessageSender
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import app.util2.LogUtil
import util.PermissionHelper
import app.util2.StringUtil
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.base.JTSupportFragment
import com.zenrimex.cyvabex.dialog.SingleChoiceBottomSheetDialogFragment
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.cyvabex.BR
import com.cyvabex.R
import com.cyvabex.databinding.FragmentOutInfoChildBinding
import app.databinding.TextPairBinding4
import com.cyvabex.ui.CallHelper
import io.realm.RealmResults
import kotlin.properties.Delegates

class OutInfoChildFragment : BaseLayoutFragment(R.layout.fragment_out_info_child) {
    private val binding: FragmentOutInfoChildBinding by ViewBindingDelegate()
    /**
     * Built on first access and kept for the fragment's lifetime, so withAction runs once even if
     * the view is recreated; the !! throws if the arguments lack ARG_PERSON.
     */
    private val person by lazy {
        (BundleCompat.getParcelable(requireArguments(), ARG_PERSON, Person::class.java))!!.apply {
            withAction("detail")
        }
    }

    /**
     * Assigned only by queryFriendList, so closeFriendList in onDestroyView relies on initPerson
     * having run in onViewCreated.
     */
    private lateinit var friendList: RealmResults<ServerFriend>

    private fun queryFriendList() {
        friendList = MainRealmHolder.obtainMainRealm()
            .where(ServerFriend::class.java)
            .equalTo("uid", person.getUid())
            .findAll()
        friendList.addChangeListener { collection, _ ->
            val serverFriend = collection.first(null)
            if (serverFriend != null) {
                updatePersonFrom(serverFriend)
            }
        }
    }

    private fun closeFriendList() {
        friendList.removeAllChangeListeners()
    }

    private fun initPerson() {
        val from = person.userInfo["arg_from"] as String?
        if (from.isNullOrEmpty() && person.relationType != 13) {
            person.withFrom("Stranger")
        }

        LogUtil.debug(TAG, person.toString())

        // The listener writes to observablePerson, so that field must be assigned before any
        // change is handled.
        queryFriendList()

        observablePerson = PersonObservable(person)
        binding.outInfo = observablePerson
    }

    /**
     * Every call started here passes an empty track source to CallHelper.
     */
    override fun getTrackFrom(): String {
        return ""
    }

    private fun bindClickListeners() {
        ViewClickObservables.throttledClicks(binding.ivMore)
            .doOnNext {
                showMoreMenu()
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()

        ViewClickObservables.throttledClicks(binding.tvCyvaBexToPhone)
            .doOnNext {
                pickPhoneNumber()
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun pickPhoneNumber() {
        // Only a granted result starts the call; afterwards the parent must be a
        // JTSupportFragment, or the cast throws.
        PermissionHelper.requestCallPermission(this).filter { it.granted }.doOnNext {
            CallHelper.startCall(requireContext(), person, getTrackFrom())
            (requireParentFragment() as JTSupportFragment).pop()
        }.subscribe()
    }

    private fun showRenameDialog() {
        // Blank input and input equal to the current name are dropped; the text is capped at 32
        // characters.
        EditTextDialog.Builder(requireActivity())
            .setTitle(getString(R.string.rename_dialog_title, person.displayName))
            .setHint(getString(R.string.rename_dialog_input_hint))
            .setConfirmText(getString(R.string.rename_dialog_confirm))
            .setCancelText(getString(R.string.rename_dialog_cancel))
            .setMaxLength(32)
            .setDefaultText(person.displayName)
            .build()
            .show()
            .filter { it.isNotBlank() }
            .filter { it != person.displayName }
            .map {
                MainRealmHolder.obtainMainRealm()
                    .run {
                        // A detached copy is edited so the Realm-managed record is never changed
                        // outside a transaction; first() needs at least one matching friend.
                        val serverFriend = copyFromRealm(friendList.first())
                        serverFriend.withName(it)
                        // displayName receives the StringUtil.toPinyinNoTone form of the new name,
                        // while the name itself is set through withName.
                        serverFriend.displayName = StringUtil.toPinyinNoTone(it)
                        serverFriend
                    }
            }
            .flatMap(MessageSender::checkFriendAndFetch)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun onDestroyView() {
        // Listeners are removed before the base class tears the view down.
        releaseFriendList()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPerson()
        bindClickListeners()
    }

    /**
     * Each field is written only when it differs, so unchanged values fire no binding
     * notifications. The fallback name is the phone: with name "" and phone "123",
     * resolveDisplayName receives "123".
     */
    private fun updatePersonFrom(serverFriend: ServerFriend) {
        if (person.getCyvaBexId() != serverFriend.cyvabexId) {
            person.setCyvaBexId(serverFriend.cyvabexId)
        }
        if (person.phone != serverFriend.phone) {
            person.phone = serverFriend.phone
            observablePerson.phone = serverFriend.phone
        }
        if (person.getGroupName() != serverFriend.nickNameValue) {
            person.setGroupName(serverFriend.nickNameValue)
        }
        val newName = FriendNames.resolveDisplayName(
            serverFriend,
            if (serverFriend.name.isNullOrBlank()) serverFriend.phone else serverFriend.name
        )
        var displayNameChanged = false
        if (person.displayName != newName) {
            person.displayName = newName
            observablePerson.displayName = newName
            displayNameChanged = true
        }
        // Assigning the same Person instance still fires BR.avatar because the observable delegate
        // notifies on every set. It also fires when the name changed and the URL is blank, so
        // avatar bindings re-read the Person with its new displayName.
        if (person.avatarUrl != serverFriend.avatarUrl) {
            person.avatarUrl = serverFriend.avatarUrl
            observablePerson.avatar = person
        } else if (displayNameChanged && person.avatarUrl.isNullOrBlank()) {
            observablePerson.avatar = person
        }
    }

    private fun releaseFriendList() {
        closeFriendList()
    }

    private fun showMoreMenu() {
        // The menu has one entry with id 0, so any choice opens the rename dialog; the header
        // shows the current name and phone.
        SingleChoiceDialogs
            .showDialog(
                this,
                mutableListOf(
                    SingleChoiceBottomSheetDialogFragment.BaseQuickSingleChoiceData(
                        0,
                        getString(R.string.rename),
                    ),
                ),
                object : SingleChoiceBottomSheetDialogFragment.SingleChoiceHeaderFunction() {
                    override fun createHeaderView(fragment: SingleChoiceBottomSheetDialogFragment): View {
                        val view = DataBindingUtil.inflate<TextPairBinding4>(
                            layoutInflater,
                            R.layout.text_pair4, null, false
                        )
                        view.title = person.displayName
                        view.subtitle = person.phone
                        return view.root
                    }
                }
            )
            .doOnNext {
                showRenameDialog()
            }
            .subscribe()
    }

    companion object {
        private const val ARG_PERSON = "arg_person"
        /**
         * Packs the Person under ARG_PERSON, the key the lazy person property reads.
         */
        fun newInstance(person: Person): OutInfoChildFragment {
            val args = bundleOf(ARG_PERSON to person)
            val fragment = OutInfoChildFragment()
            fragment.arguments = args
            return fragment
        }

        private const val TAG = "OutInfoChildFragment"
    }

    private lateinit var observablePerson: PersonObservable

    /**
     * Holds a snapshot of the Person's fields at construction. Every assignment notifies its BR id
     * even when the value is unchanged, and uid is never reassigned in this fragment.
     */
    class PersonObservable(person: Person) : BaseObservable() {
        var avatar: Person by Delegates.observable(person) { _, _, _ -> notifyPropertyChanged(BR.avatar) }
        var displayName: String by Delegates.observable(person.displayName) { _, _, _ -> notifyPropertyChanged(BR.displayName) }
        var phone: String? by Delegates.observable(person.phone) { _, _, _ -> notifyPropertyChanged(BR.phone) }
        var uid: String? by Delegates.observable(person.uid) { _, _, _ -> notifyPropertyChanged(BR.uid) }
    }
}
