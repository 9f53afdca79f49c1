/*
 * Shows the relation card for one user, built from a Person passed in the arguments under
 * "key_person", and lets the viewer call, chat, start a talkie, pick a wallpaper, create a group,
 * share name cards, add, block, unblock, remove, rename, pin, mute, clear or delete that user.
 * When the uid passes MtcUserUtils.isReservedUnderscoreId, the first read of the lazy friend finds
 * or creates a ServerFriend in the main Realm, registers this fragment as its change listener and
 * asks MessageSender for a fresh copy. Realm then calls onChange, which maps the changed field
 * names to the refreshViews flags. onViewCreated registers for EventBus, binds the clicks and
 * redraws everything, and onDestroyView removes the Realm listeners and the EventBus registration.
 * Confirmation flows are RxJava chains over ConfirmDialog results, with retryWhen offering a retry
 * dialog on errors, while the companion and the nested FriendProfileDialog reuse the same record
 * from other places.
 */
package com.zenrimex.cyvabex.ui.infocard

import app.friend.AddFriendLauncher as AddFriendHelper
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuCompat
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import avatar.AvatarImage
import avatar.AvatarImageViewerController
import app.ui.helpers.ClipboardUtils
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.calllog.createNameCardLog
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.talkie.TalkieHelper
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.zenrimex.cyvabex.utils.unbindParentAccount
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.R
import com.cyvabex.databinding.DialogFragmentFriendProfileBinding
import com.cyvabex.databinding.FragmentRelationFriendDetailsBinding
import com.cyvabex.ui.CallHelper
import app.calllog2.ConversationManager
import app.calllog2.SystemMessageSpans
import app.message.MainRealmHolder
import app.dialog.BaseConfirmDialogFragment
import app.dialog.ConfirmDialogFragment
import app.dialog.MessageDialogFragment as LoadingDialog
import app.errors.ErrorCodeException
import app.friend2.FriendNames
import app.friend2.FriendOps
import app.calllog.playback.ImChatManager
import io.realm.ObjectChangeSet
import io.realm.RealmObjectChangeListener
import app.group.MessageSender
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.friend.AddFriendLauncher
import app.group3.PeopleGroup
import app.group3.PickUserDialogLauncher
import app.dialog2.ConfirmDialog
import app.dialog2.EditTextDialog as InputDialog
import rxutil.RequestTracker
import account.NetworkTransformers as RxTransformers
import account.RxViews
import app.util2.StoreChannel as AppConfig
import app.util2.IntentUtils
import app.util2.LogUtil
import app.util2.tintMenuItem
import util.MessageSettingsLauncher
import app.util2.MessageUtils
import app.util2.MtcUserUtils
import app.util2.NavigationUtils
import util.PermissionHelper
import app.util2.StringUtil as SortKeyUtils
import app.util2.StoreChannel
import util.getAttrColor
import util.getAttrDrawable
import util.isNightMode
import util.setActionTouchEffect
import util.setBorderlessBackground
import util.setItemTouchEffect
import util.setRippleCircleBackground
import util.setSelectableBackground
import app.binding2.ViewBindingDelegate
import app.ui.wallpaper.ChooseWallpaperSupportFragment as PersonFragment

class JTRelationFriendDetailsFragment :
    BaseLayoutFragment(R.layout.fragment_relation_friend_details),
    View.OnClickListener,
    PopupMenu.OnMenuItemClickListener,
    RealmObjectChangeListener<ServerFriend> {
    /**
     * Every use below happens in view callbacks, in click streams bound until DESTROY_VIEW, or in
     * Realm and EventBus callbacks that onDestroyView unregisters.
     */
    private val binding: FragmentRelationFriendDetailsBinding by ViewBindingDelegate()
    /**
     * Read lazily from the arguments, once; the arguments must carry a Person under "key_person"
     * or the first read throws.
     */
    private val person: Person by lazy { loadPersonFromArgs() }
    /**
     * Null unless the uid passes isReservedUnderscoreId and findOrCreateFriend returns a record.
     * The first read has side effects: it adds this fragment as a Realm change listener and starts
     * a background fetch, and that first read happens inside the initial refreshViews in
     * onViewCreated.
     */
    private val friend: ServerFriend? by lazy { loadFriendForPerson() }

    /**
     * Holds the toolbar popup while it is open so onPause can dismiss it; the popup's dismiss
     * listener sets it back to null.
     */
    private var popupMenu: PopupMenu? = null

    /**
     * Hard cast: this fragment must be a child of JTRelationDetailsSupportFragment, otherwise the
     * cast throws. Navigation (start, back), the talkie and group creation all go through that
     * parent.
     */
    fun getSupportFragment(): JTRelationDetailsSupportFragment {
        return parentFragment as JTRelationDetailsSupportFragment
    }

    /**
     * Returns whatever text refreshViews last put in the name view, so dialog titles match the
     * shown name, including a conversationName override.
     */
    fun getDisplayName(): String {
        return binding.tvDisplayName.text.toString()
    }

    // Bundle extraction and initial data lookups.
    private fun loadPersonFromArgs(): Person {
        // The !! turns a missing or wrongly typed "key_person" argument into an immediate
        // exception instead of a null Person.
        val person = BundleCompat.getParcelable(requireArguments(), "key_person", Person::class.java)!!
        LogUtil.debug("JTRelationFriendDetailsFragment", person.toString())
        return person
    }

    private fun loadFriendForPerson(): ServerFriend? {
        var myFriend: ServerFriend? = null
        // Only uids accepted by isReservedUnderscoreId get a ServerFriend; for any other uid
        // friend stays null and the card falls back to the Person fields.
        if (MtcUserUtils.isReservedUnderscoreId(person.uid)) {
            myFriend = FriendOps.findOrCreateFriend(MainRealmHolder.getRealm(), person)?.also { f ->
                f.addChangeListener(this)
                // Asks for the latest copy of this friend; errors are swallowed by resuming with
                // an empty stream, and the emitted result itself is ignored here.
                MessageSender.getFriendAsync(f.uid).onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty()).subscribe()
            }
        }
        return myFriend
    }

    // View bindings and gestures.
    private fun bindViews() {
        // The navigation icon routes to onClick, which performs back navigation on the parent.
        binding.toolbar.setNavigationOnClickListener(this)
        // The overflow item is added only for a reserved-style uid that is not equal to
        // JTProfileManager's user id; it uses item id 1 and is always shown as an action.
        if (MtcUserUtils.isReservedUnderscoreId(person.uid) && person.uid != JTProfileManager.getInstance().getUserId()) {
            val moreItem = binding.toolbar.menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(getAttrDrawable(R.attr.iconMore)).also {
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
            // Any toolbar item click opens the popup anchored on that item; showToolbarMenu
            // returns true to mark the click handled.
            binding.toolbar.setOnMenuItemClickListener {
                showToolbarMenu(moreItem)
            }
        }

        // Taps on the avatar open the full-size viewer only when the friend has a non-empty avatar
        // URL; the filter also drops taps when friend is null, which keeps the !! below from
        // failing. Each stream here is bound until DESTROY_VIEW so its subscription ends with the
        // view.
        RxViews.clicks(binding.avatarView)
            .filter { friend?.avatarUrl.isNullOrEmpty().not() }
            .doOnNext {
                AvatarImageViewerController(this, AvatarImage(friend!!.avatarUrl), binding.avatarView).show()
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Both the name and the arrow beside it open FriendProfileDialog.
        RxViews.clicks(binding.tvDisplayName)
            .doOnNext { openProfileDialog() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()

        RxViews.clicks(binding.ivArrow)
            .doOnNext { openProfileDialog() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // flatMap waits for the permission request; only a granted result starts the audio call,
        // and a refused one just ends that inner stream. The callee is the ServerFriend converted
        // to a Person when one exists, else the argument Person, with "info_button" as the source.
        RxViews.clicks(binding.tvVoiceCall)
            .flatMap {
                PermissionHelper.requestVoiceCallPermission(this)
                    .filter { permission -> permission.granted }
                    .doOnNext {
                        CallHelper.startCall(requireContext(), friend?.let { Person.create(it) } ?: person, false, "info_button")
                    }
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvVoiceCall.setActionTouchEffect()

        // Same flow as the voice call, with the video flag set to true.
        RxViews.clicks(binding.tvVideoCall)
            .flatMap {
                PermissionHelper.requestVideoCallPermission(this)
                    .filter { permission -> permission.granted }
                    .doOnNext {
                        CallHelper.startCall(requireContext(), friend?.let { Person.create(it) } ?: person, true, "info_button")
                    }
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvVideoCall.setActionTouchEffect()

        RxViews.clicks(binding.tvChat)
            .doOnNext { openChatSupport() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvChat.setActionTouchEffect()

        // The talkie starts through the parent support fragment rather than this child.
        RxViews.clicks(binding.clTalkie)
            .doOnNext { TalkieHelper.startTalkie(getSupportFragment(), person) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.clTalkie.setActionTouchEffect()

        // The badge and its animation show until the profile reports the talkie guide as shown;
        // onProfileChangedEvent later changes only the badge visibility.
        if (JTProfileManager.getInstance().isTalkieGuideShown()) {
            binding.talkieBadgeView.visibility = View.GONE
        } else {
            binding.talkieBadgeView.visibility = View.VISIBLE
            binding.talkieAnimView.playAnimation()
        }

        // The phone row opens the call, SMS and copy popup from showOverflowMenu.
        RxViews.clicks(binding.tvPhone)
            .flatMap {
                io.reactivex.rxjava3.core.Observable.just(true).doOnNext { showOverflowMenu() }
            }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvPhone.setItemTouchEffect()

        RxViews.clicks(binding.tvWallpaper)
            .doOnNext { openPersonFragment() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvWallpaper.setItemTouchEffect()

        // Group creation receives the friend converted by Person.create; the helper's stream is
        // merged in through flatMap and lives until the view is destroyed.
        RxViews.clicks(binding.tvCreateGroup)
            .flatMap { UiGroupHelper.createGroup(getSupportFragment(), Person.create(friend)) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvCreateGroup.setSelectableBackground()

        // Share runs shareFriendsFlow: the picker's PeopleGroup is flattened to its Person
        // entries, and each picked person yields one name card message through addToCallLog.
        RxViews.clicks(binding.tvShare)
            .flatMap { shareFriendsFlow() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        binding.tvShare.setBorderlessBackground()

        // The relation button toggles block when the friend is blocked and otherwise starts
        // add-friend; refreshViews decides whether the button is shown at all.
        RxViews.clicks(binding.tvRelationship)
            .doOnNext { onRelationClick() }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun openProfileDialog() {
        FriendProfileDialog.show(this, person)
    }

    /**
     * Builds the popup fresh on every open, so its items reflect the current relationType, pin and
     * mute state each time.
     */
    private fun showToolbarMenu(anchor: MenuItem): Boolean {
        val menu = PopupMenu(requireContext(), binding.toolbar.findViewById(anchor.itemId))
        // relationType picks the menu: 13 inflates the full relation_friend_more menu with group
        // dividers, 16 adds only Unblock and priority message, and any other value adds Block and
        // priority message. friend!! throws if no friend record exists.
        when (friend!!.relationType) {
            13 -> {
                menu.inflate(R.menu.relation_friend_more)
                MenuCompat.setGroupDividerEnabled(menu.menu, true)
            }
            16 -> {
                menu.menu.add(Menu.NONE, R.id.menu_item_block_friend, Menu.NONE, R.string.unblock).apply {
                    this.icon = getAttrDrawable(R.attr.iconBlock)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                menu.menu.add(Menu.NONE, R.id.menu_item_priority_message, Menu.NONE, R.string.priority_message).apply {
                    this.icon = getAttrDrawable(R.attr.iconPriorityMessage)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
            else -> {
                menu.menu.add(Menu.NONE, R.id.menu_item_block_friend, Menu.NONE, R.string.block).apply {
                    this.icon = getAttrDrawable(R.attr.iconBlock)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                menu.menu.add(Menu.NONE, R.id.menu_item_priority_message, Menu.NONE, R.string.priority_message).apply {
                    this.icon = getAttrDrawable(R.attr.iconPriorityMessage)
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            }
        }
        menu.setForceShowIcon(true)
        menu.setOnMenuItemClickListener(this)
        // The find-and-adjust steps below only touch items present in the chosen menu; in the 16
        // and default branches findItem returns null for those ids and the run blocks are skipped.
        // The share item is hidden unless the StoreChannel check returns true.
        menu.menu.findItem(R.id.menu_item_share_friends)?.run {
            if (StoreChannel.isAmazon().not()) {
                this.isVisible = false
            }
        }
        // A pinned friend gets the Unfavorite title; the icon stays as inflated.
        menu.menu.findItem(R.id.menu_item_favorite)?.run {
            if (FriendNames.isPinned(friend!!)) {
                setTitle(R.string.unfavorite)
            }
        }
        // A starred friend shows the unmute icon and title, matching toggleUnreadBlock, which
        // flips the same starred state.
        menu.menu.findItem(R.id.menu_item_mute)?.run {
            if (FriendNames.isStarred(friend!!)) {
                this.icon = getAttrDrawable(R.attr.iconUnmute)
                setTitle(R.string.unmute)
            }
        }
        // In night mode the clear item's icon is tinted with the theme's primary text color.
        menu.menu.findItem(R.id.menu_item_clear)?.run {
            if (this@JTRelationFriendDetailsFragment.isNightMode()) {
                MenuItemCompat.setIconTintList(this, ColorStateList.valueOf(getAttrColor(android.R.attr.textColorPrimary)))
            }
        }
        // The delete item is tinted with the danger color.
        menu.menu.findItem(R.id.menu_item_delete_contact)?.run {
            tintMenuItem(requireContext(), getAttrColor(R.attr.colorDanger))
        }
        // Kept in the field until dismissed so onPause can close it.
        popupMenu = menu
        menu.setOnDismissListener {
            popupMenu = null
        }
        popupMenu?.show()
        return true
    }

    // Phone number actions: call, SMS or copy.
    private fun showOverflowMenu() {
        // The text used for calling, SMS and copying is FriendNames.getRemarkOrName of the friend,
        // the same value refreshViews puts in tvPhone.
        val phone = FriendNames.getRemarkOrName(friend!!)

        val menu = PopupMenu(requireContext(), binding.tvPhone)
        menu.inflate(R.menu.phone_actions)
        menu.setForceShowIcon(true)
        // Call dials, send SMS opens messaging, and any other item copies the text to the
        // clipboard; every click returns true.
        menu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_item_call -> CallHelper.dialPhone(requireContext(), phone)
                R.id.menu_item_send_sms -> IntentUtils.sendSms(requireContext(), phone)
                else -> ClipboardUtils.copyToClipboard(phone, requireContext())
            }
            true
        }
        menu.show()
    }

    /**
     * Starts the wallpaper chooser on the parent, passing the Person under "arg_person".
     */
    private fun openPersonFragment() {
        getSupportFragment().start(PersonFragment().apply {
            arguments = bundleOf("arg_person" to person)
        })
    }

    // Picks persons and sends each of them a name card message.
    private fun shareFriendsFlow() = (PickUserDialogLauncher.Builder(childFragmentManager, "type_share").build().observe() as io.reactivex.rxjava3.core.Observable<*>).cast(PeopleGroup::class.java)
        .flatMap { result: PeopleGroup -> io.reactivex.rxjava3.core.Observable.fromIterable(result.people.filterIsInstance<Person>()) }
        .doOnNext { picked -> addToCallLog(picked!!) }

    /**
     * Sends one name card message built by createNameCardLog from the picked Person and a Person
     * created from this card's friend record, in that order.
     */
    private fun addToCallLog(picked: Person) {
        val me = Person.create(friend)
        MessageSender.sendMessage(createNameCardLog(picked, me))
    }

    /**
     * Inside MainSupportActivity the chat opens as a fragment on the parent's stack, with 2 passed
     * to start; in any other activity NavigationUtils.startChat opens it.
     */
    private fun openChatSupport() {
        val activity = requireActivity()
        if (activity is MainSupportActivity) {
            getSupportFragment().start(ChatSupportFragment.newInstance(person), 2)
        } else {
            NavigationUtils.startChat(activity, person)
        }
    }

    /**
     * relationType 16 is the case where refreshViews labels the button Unblock, so it toggles
     * block; any other value, including no friend record, goes to add-friend.
     */
    private fun onRelationClick() {
        if (friend?.relationType == 16) {
            toggleBlock()
        } else {
            addFriend()
        }
    }

    private fun addFriend() {
        // AddFriendHelper gets callbacks that show and hide a loading dialog around the request;
        // the returned stream is subscribed here.
        AddFriendHelper(this).addFriend(person, this, { LoadingDialog.show(this) }, { LoadingDialog.dismiss(this) }).subscribe()
    }

    private fun shareFriend() {
        // Hands the friend as a Person to StoreChannel.shareFriend.
        StoreChannel.shareFriend(this, Person.create(friend))
    }

    /**
     * For a friend whose relationship is "parent", removal first goes through the parental control
     * request from ProHelper; everyone else passes straight through with true.
     */
    private fun requestParentalRemove(isKidsFriend: Boolean) = if (isKidsFriend) {
        ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.RemoveParent)
    } else {
        io.reactivex.rxjava3.core.Observable.just(true)
    }

    /**
     * Shows the remove confirmation; on confirm the button function locks the dialog, unbinds the
     * parent account first when isKidsFriend, then calls removeRelation, turning a false result
     * into an ErrorCodeException. Errors from show() go to retryWhen: each one opens
     * showRetryDialog, and a retry resubscribes, which shows this confirmation again.
     */
    private fun showRemoveConfirm(isKidsFriend: Boolean) = ConfirmDialog.Builder(this)
        .setTitle(getString(R.string.remove_friend_title, getDisplayName()))
        .setMessage(getString(R.string.remove_friend_desc))
        .setConfirmText(getString(R.string.remove))
        .setCancelText(getString(R.string.cancel))
        .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
            // doOnSubscribe sits last, so the progress shows as soon as the chain is subscribed,
            // before the timeout-wrapped work starts; isCancelable is cleared on the first item so
            // the dialog cannot be dismissed mid-request.
            override fun onButtonClick(confirmDialogFragment: ConfirmDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
                return io.reactivex.rxjava3.core.Observable.just(true)
                    .compose(RxTransformers.timeout())
                    .doOnNext { confirmDialogFragment.isCancelable = false }
                    .flatMap {
                        // The unbind comes before removeRelation so the parent link is dropped
                        // first; the request is tracked under the "parentAccount" key.
                        if (isKidsFriend) {
                            RequestTracker.track(
                                "parentAccount",
                                unbindParentAccount(JTProfileManager.getInstance().getCyvaBexId(), person.uid)
                            )
                        } else {
                            io.reactivex.rxjava3.core.Observable.just(true)
                        }
                    }
                    .flatMap { FriendOps.removeRelation(Person.create(friend).withExtra(null)) }
                    .map { isRemoveOk ->
                        if (!isRemoveOk) {
                            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException())
                        }
                        true
                    }
                    .doOnSubscribe { confirmDialogFragment.showProgress() }
            }
        })
        .build()
        .show()
        .retryWhen { errors -> errors.flatMap { showRetryDialog() } }

    /**
     * Asks whether to retry after a failure. Inside retryWhen a true answer resubscribes the
     * failed stream, while Cancel makes ensureRetried throw, which ends the loop with an error
     * that the callers' onErrorResumeWith turns into quiet completion.
     */
    private fun showRetryDialog() = ConfirmDialog.Builder(this)
        .setMessage(getString(R.string.operation_failed))
        .setConfirmText(getString(R.string.retry))
        .setCancelText(getString(R.string.cancel))
        .build()
        .show()
        .map { isRetry -> ensureRetried(isRetry) }

    /**
     * Turns a declined retry into an error so retryWhen stops instead of resubscribing; a true
     * answer passes through unchanged.
     */
    private fun ensureRetried(isRetry: Boolean): Boolean {
        if (!isRetry) {
            throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException())
        }
        return true
    }

    /**
     * Each flag refreshes one group of views, so onChange can redraw only what a Realm change
     * touched; onViewCreated passes all five as true.
     */
    private fun refreshViews(
        updateRelations: Boolean,
        updateAvatar: Boolean,
        updateName: Boolean,
        updateStatusLine: Boolean,
        updateNumbers: Boolean,
    ) {
        if (updateRelations) {
            // With no friend record the relation type defaults to 15, so another reserved-id user
            // without a record gets the Add friend button.
            val relationType = friend?.relationType ?: 15
            val isOtherUser = MtcUserUtils.isReservedUnderscoreId(person.uid) && person.uid != JTProfileManager.getInstance().getUserId()
            // The friend-only views show only for another user whose relationType is 13. Example:
            // a uid equal to getUserId() fails isOtherUser, so both this group and tvRelationship
            // are hidden whatever the type.
            binding.groupFriendViews.visibility = if (isOtherUser && relationType == 13) View.VISIBLE else View.GONE
            if (isOtherUser && relationType == 16) {
                binding.tvRelationship.setVectorDrawableStart(getAttrDrawable(R.attr.iconBlock))
                binding.tvRelationship.setText(R.string.unblock)
                binding.tvRelationship.visibility = View.VISIBLE
            } else if (isOtherUser && relationType == 15) {
                binding.tvRelationship.setVectorDrawableStart(getAttrDrawable(R.attr.iconAddFriend))
                binding.tvRelationship.setText(R.string.add_friend)
                binding.tvRelationship.visibility = View.VISIBLE
            } else {
                binding.tvRelationship.visibility = View.GONE
            }
            // White text and a circular ripple are applied only to a visible button; the icon is
            // tinted white only outside night mode.
            if (binding.tvRelationship.visibility == View.VISIBLE) {
                if (!isNightMode()) {
                    binding.tvRelationship.setIconColor(Color.WHITE)
                }
                binding.tvRelationship.setTextColor(Color.WHITE)
                binding.tvRelationship.setRippleCircleBackground()
            }
        }
        if (updateAvatar) {
            // Prefers the Realm record for the avatar, falling back to the argument Person.
            friend?.let { binding.avatarView.setFriend(it) } ?: binding.avatarView.setPerson(person)
        }
        if (updateName) {
            // Name priority: the conversationName result, sized with 36f, then the friend's
            // resolved display name, then the Person's displayName. The chosen name also fills the
            // create-group label below.
            var displayName: CharSequence? = JTNameTextView.conversationName(requireContext(), person.uid, 36f)
            if (displayName == null) {
                displayName = friend?.let { FriendNames.resolveDisplayName(it) }
                if (displayName == null) {
                    displayName = person.displayName
                }
            }

            binding.tvDisplayName.text = displayName
            // The status object is the friend record when present, else the Person.
            binding.tvDisplayName.setStatusObject(friend ?: person)

            binding.tvCreateGroup.text = getString(R.string.create_group_with, displayName)
        }
        if (updateStatusLine) {
            // Friend values win over Person values for both online state and last online time; an
            // empty result from describeRelation hides the line.
            val statusText = describeRelation(
                requireContext(),
                friend?.onlineState ?: person.onlineState,
                friend?.lastOnlineTime ?: person.lastOnlineTime
            )
            if (statusText.isNotEmpty()) {
                binding.tvOnlineState.text = statusText
                binding.tvOnlineState.visibility = View.VISIBLE
            } else {
                binding.tvOnlineState.visibility = View.GONE
            }
        }
        // In kids mode this block is skipped entirely, leaving the row's visibility unchanged.
        // Otherwise the row shows only for a friend with relationType 13 and a non-empty remark or
        // name; the return only skips the GONE below because this is the last block, and every
        // other case reaches that GONE.
        if ((updateNumbers || updateRelations) && !AppConfig.isKidsMode()) {
            val serverFriend = friend
            if (serverFriend != null && serverFriend.relationType == 13) {
                val phone: CharSequence? = FriendNames.getRemarkOrName(serverFriend)
                if (!phone.isNullOrEmpty()) {
                    binding.tvPhone.text = phone
                    binding.tvPhone.visibility = View.VISIBLE
                    return
                }
            }
            binding.tvPhone.visibility = View.GONE
        }
    }

    /**
     * Blocks or unblocks depending on the current relationType. A "parent" friend first goes
     * through the parental control request; errors anywhere, including a declined retry, end the
     * chain quietly via onErrorResumeWith.
     */
    private fun toggleBlock() {
        val isKidsFriend = friend!!.relationship == "parent"

        io.reactivex.rxjava3.core.Observable.just(false)
            .flatMap { requestParentalBlock(isKidsFriend) }
            .flatMap { handleParentToggle(isKidsFriend) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .subscribe()
    }

    private fun removeFriend() {
        // Same structure as toggleBlock, using the removal variants of the parental request and
        // the confirmation.
        val isKidsFriend = friend!!.relationship == "parent"
        io.reactivex.rxjava3.core.Observable.just(false)
            .flatMap { requestParentalRemove(isKidsFriend) }
            .flatMap { showRemoveConfirm(isKidsFriend) }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .subscribe()
    }

    private fun openMessageSettings() {
        // Opens message settings for this uid with "info" as the source.
        MessageSettingsLauncher.open(context, person.uid, "info")
    }

    /**
     * Parental control request for blocking a "parent" friend; others pass straight through with
     * true.
     */
    private fun requestParentalBlock(isKidsFriend: Boolean) = if (isKidsFriend) {
        ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.BlockParent)
    } else {
        io.reactivex.rxjava3.core.Observable.just(true)
    }

    private fun handleParentToggle(isKidsFriend: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        // isBlocked is captured once when this method runs, not per subscription, so a retry from
        // retryWhen re-shows the same dialog kind even if relationType changed meanwhile.
        return io.reactivex.rxjava3.core.Observable.just(friend!!.relationType == 16)
            .flatMap { isBlocked -> confirmBlockToggle(isKidsFriend, isBlocked) }
            .retryWhen { errors -> errors.flatMap { showRetryDialog() } }
    }

    private fun confirmBlockToggle(isKidsFriend: Boolean, isBlocked: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        // Block path: the message is built line by line. For relationType 13 it reads
        // block_friend_desc, newline, block_desc, newline, remove_friend_desc; for any other type
        // it is block_desc alone.
        return if (!isBlocked) {
            val viewModel = StringBuilder()
            if (friend!!.relationType == 13) {
                viewModel.append(getString(R.string.block_friend_desc, getDisplayName()))
                viewModel.append("\n")
            }
            viewModel.append(getString(R.string.block_desc, getDisplayName()))
            if (friend!!.relationType == 13) {
                viewModel.append("\n")
                viewModel.append(getString(R.string.remove_friend_desc))
            }

            ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.block_title, getDisplayName()))
                .setMessage(viewModel.toString())
                .setConfirmText(getString(R.string.block))
                .setCancelText(getString(R.string.cancel))
                .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                    override fun onButtonClick(confirmDialogFragment: ConfirmDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
                        return io.reactivex.rxjava3.core.Observable.just(true)
                            .compose(RxTransformers.timeout())
                            .doOnNext { confirmDialogFragment.isCancelable = false }
                            .flatMap {
                                // As in removal, a "parent" friend's account link is unbound
                                // before the block request, tracked under "parentAccount".
                                if (isKidsFriend) {
                                    RequestTracker.track(
                                        "parentAccount",
                                        unbindParentAccount(JTProfileManager.getInstance().getCyvaBexId(), person.uid)
                                    )
                                } else {
                                    io.reactivex.rxjava3.core.Observable.just(true)
                                }
                            }
                            .flatMap { FriendOps.block(Person.create(friend).withExtra(null)) }
                            .map { isBlockOk ->
                                if (!isBlockOk) {
                                    // A false result from FriendOps.block becomes an error in this
                                    // chain.
                                    throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException())
                                }
                                true
                            }
                            .doOnSubscribe { confirmDialogFragment.showProgress() }
                    }
                })
                .build()
                .show()
        } else {
            // Unblock path: no message body and no parent unbind, and removeRelation gets the
            // Person without the withExtra(null) step used by remove and block.
            ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.unblock_title, getDisplayName()))
                .setConfirmText(getString(R.string.unblock))
                .setCancelText(getString(R.string.cancel))
                .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                    override fun onButtonClick(confirmDialogFragment: ConfirmDialogFragment): io.reactivex.rxjava3.core.Observable<Boolean> {
                        return io.reactivex.rxjava3.core.Observable.just(true)
                            .compose(RxTransformers.timeout())
                            .doOnNext { confirmDialogFragment.isCancelable = false }
                            .flatMap { FriendOps.removeRelation(Person.create(friend)) }
                            .map { isUnblockOk ->
                                if (!isUnblockOk) {
                                    throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException())
                                }
                                true
                            }
                            .doOnSubscribe { confirmDialogFragment.showProgress() }
                    }
                })
                .build()
                .show()
        }
    }

    private fun updateFriendNickname() {
        // The current name fills the title, prefills the input and is the value the unchanged
        // check compares against.
        val name = friend!!.name
        // Input is capped at 32 characters, and blank input or the unchanged name is dropped by
        // the filter. Otherwise copyFromRealm makes an unmanaged copy, so setName and setSortName
        // change it outside a Realm transaction, and that copy goes to
        // MessageSender.checkFriendAndFetch.
        InputDialog.Builder(requireActivity())
            .setTitle(getString(R.string.edit_name_title, name))
            .setHint(getString(R.string.edit_name_hint))
            .setConfirmText(getString(R.string.save))
            .setCancelText(getString(R.string.cancel))
            .setMaxLength(32)
            .setText(name)
            .build()
            .show()
            .filter { newName -> !newName.isBlank() && newName != name }
            .map { newName ->
                MainRealmHolder.getRealm().copyFromRealm(friend!!).apply {
                    setName(newName)
                    // The sort key is derived from the new name with SortKeyUtils.toSortKey so
                    // sorting follows the rename.
                    setSortName(SortKeyUtils.toSortKey(newName))
                }
            }
            .flatMap { serverFriend -> MessageSender.checkFriendAndFetch(serverFriend) }
            .subscribe()
    }

    /**
     * Only the toolbar navigation icon registers this listener, so any click here means back.
     */
    override fun onClick(v: View) {
        getSupportFragment().onBackPressedSupport()
    }

    /**
     * Removes the Realm listener added on the first friend read and the EventBus registration made
     * in onViewCreated before the view goes away.
     */
    override fun onDestroyView() {
        friend?.removeAllChangeListeners()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Handles the toolbar popup items; each known id runs its action and returns true, anything
     * else returns false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_edit_name -> {
                updateFriendNickname()
                return true
            }
            R.id.menu_item_remove_friend -> {
                removeFriend()
                return true
            }
            R.id.menu_item_block_friend -> {
                toggleBlock()
                return true
            }
            R.id.menu_item_priority_message -> {
                openMessageSettings()
                return true
            }
            R.id.menu_item_share_friends -> {
                shareFriend()
                return true
            }
            R.id.menu_item_favorite -> {
                toggleFavorite(friend!!)
                return true
            }
            R.id.menu_item_mute -> {
                toggleUnreadBlock(friend!!)
                return true
            }
            R.id.menu_item_clear -> {
                confirmClearChat(this, person.uid)
                return true
            }
            R.id.menu_item_delete_contact -> {
                // Passes the relation type so confirmDelete can choose between deleting and hiding
                // the conversation.
                confirmDelete(this, person.uid, friend!!.relationType)
                return true
            }
        }
        return false
    }

    /**
     * Closes an open popup on pause; its dismiss listener then clears popupMenu.
     */
    override fun onPause() {
        super.onPause()
        popupMenu?.dismiss()
    }

    /**
     * Runs on the main thread; only payloads carrying "talkieGuideShownVersion" touch the badge,
     * which is shown while the guide is not marked shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        if (event.payload.has("talkieGuideShownVersion")) {
            binding.talkieBadgeView.visibility = if (!JTProfileManager.getInstance().isTalkieGuideShown()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Registers for EventBus before binding; the full refresh here is also where the lazy friend
     * is first read, which attaches the Realm listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        bindViews()
        refreshViews(true, true, true, true, true)
    }

    /**
     * Realm change callback for the friend record. relationType refreshes the relation views and
     * the name, avatarUrl or relationship the avatar, name or nickName the name, onlineState or
     * lastOnlineTime the status line, and phone or outPhone the phone row. A null change set
     * refreshes nothing.
     */
    override fun onChange(t: ServerFriend, changeSet: ObjectChangeSet?) {
        if (changeSet != null) {
            refreshViews(
                updateRelations = changeSet.isFieldChanged("relationType"),
                updateAvatar = changeSet.isFieldChanged("avatarUrl") || changeSet.isFieldChanged("relationship"),
                updateName = changeSet.isFieldChanged("relationType") || changeSet.isFieldChanged("name") || changeSet.isFieldChanged("nickName"),
                updateStatusLine = changeSet.isFieldChanged("onlineState") || changeSet.isFieldChanged("lastOnlineTime"),
                updateNumbers = changeSet.isFieldChanged("phone") || changeSet.isFieldChanged("outPhone"))
        }
    }

    /**
     * Returns an empty tracking source.
     */
    override fun getTrackFrom(): String {
        return ""
    }

    /**
     * Static helpers that take a ServerFriend, Fragment or uid instead of this fragment's state,
     * so other screens can reuse them.
     */
    companion object {

        /** Pinning is the favourite flag (visibility). */
        fun togglePinned(serverFriend: ServerFriend) = toggleFavorite(serverFriend)

        /** Starring is the unread block (status). */
        fun toggleStarred(serverFriend: ServerFriend) = toggleUnreadBlock(serverFriend)

        /** The relation card of the user with this id. */
        fun openMemberDetail(fragment: Fragment, uid: String) =
            JTRelationDetailsSupportFragment.start(fragment, Person.create(null, uid, null))

        /**
         * Flips the pinned flag on an unmanaged copy: visibility becomes 1 when the friend is not
         * pinned, else 0. The async transaction upserts the conversation with that visibility, and
         * only on success does it show the added or removed toast, chosen from the copy's new
         * state, and pass the copy to checkFriendAndFetch.
         */
        fun toggleFavorite(serverFriend: ServerFriend) {
            val updatedFriend = MainRealmHolder.getRealm().copyFromRealm(serverFriend)
                .withVisibility(if (!FriendNames.isPinned(serverFriend)) 1 else 0)
            MainRealmHolder.getRealm().executeTransactionAsync({ realm ->
                ConversationManager.upsertConversation(realm, updatedFriend.uid, FriendNames.resolveDisplayName(updatedFriend), updatedFriend.visibility)
            }, io.realm.Realm.Transaction.OnSuccess {
                MessageUtils.showInfoMessage(if (FriendNames.isPinned(updatedFriend)) R.string.favorite_added else R.string.favorite_removed)
                MessageSender.checkFriendAndFetch(updatedFriend).subscribe()
            })
        }

        /**
         * Acts only on a confirmed dialog: relationType 13 deletes the conversation with false as
         * the second argument, and any other type only hides it.
         */
        fun confirmDelete(fragment: Fragment, uid: String, relationType: Int) {
            ConfirmDialog.Builder(fragment)
                .setTitle(fragment.getString(R.string.delete_contact_title))
                .setMessage(fragment.getString(R.string.delete_contact_message))
                .setConfirmText(fragment.getString(R.string.delete))
                .setCancelText(fragment.getString(R.string.cancel))
                .build().show()
                .filter { delete -> delete }
                .doOnNext {
                    if (relationType == 13) {
                        ImChatManager.deleteConversation(uid, false)
                    } else {
                        ImChatManager.hideConversation(uid)
                    }
                }
                .subscribe()
        }

        /**
         * Order matters: state 3 (do not disturb) wins first, then any positive last online time,
         * then state 1 as online. Examples: state 3 with time 5000 gives do-not-disturb; state 1
         * with time 5000 gives the last-online text; state 1 with time 0 gives online; state 0
         * with time 0 gives an empty string.
         */
        fun describeRelation(context: Context, onlineState: Int, lastOnlineTime: Long): String {
            return when {
                onlineState == 3 -> context.getString(R.string.last_status_do_not_disturb)
                lastOnlineTime > 0L -> context.getString(R.string.profile_last_online_time, SystemMessageSpans.formatRelativeTime(context, lastOnlineTime, false))
                onlineState == 1 -> context.getString(R.string.profile_last_status_online)
                else -> ""
            }
        }

        /**
         * Clears this uid's messages only after the user confirms.
         */
        fun confirmClearChat(fragment: Fragment, uid: String) {
            ConfirmDialog.Builder(fragment)
                .setTitle(fragment.getString(R.string.clear_chat_title))
                .setMessage(fragment.getString(R.string.clear_chat_message))
                .setConfirmText(fragment.getString(R.string.clear))
                .setCancelText(fragment.getString(R.string.cancel))
                .build().show()
                .filter { it }
                .doOnNext { ImChatManager.clearMessages(uid) }
                .subscribe()
        }

        /**
         * Flips the starred flag on an unmanaged copy: status becomes 1 when not starred, else 0.
         * The transaction sets the conversation's missed count to that status if a conversation
         * exists; on success a muted or unmuted toast naming the friend appears, built from
         * JTApp.context, and the copy goes to checkFriendAndFetch.
         */
        fun toggleUnreadBlock(serverFriend: ServerFriend) {
            val updatedFriend = MainRealmHolder.getRealm().copyFromRealm(serverFriend)
                .withStatus(if (!FriendNames.isStarred(serverFriend)) 1 else 0)
            MainRealmHolder.getRealm().executeTransactionAsync({ realm ->
                ConversationManager.getConversation(realm, updatedFriend.uid)?.setMissedCount(updatedFriend.status)
            }, io.realm.Realm.Transaction.OnSuccess {
                MessageUtils.showInfoMessageText(
                    JTApp.context.getString(
                        if (FriendNames.isStarred(updatedFriend)) R.string.muted_toast else R.string.unmuted_toast,
                        FriendNames.resolveDisplayName(updatedFriend)
                    )
                )
                MessageSender.checkFriendAndFetch(updatedFriend).subscribe()
            })
        }

    }


    /**
     * Dialog showing one user's avatar, display name, nickname, group alias and id, using the same
     * "key_person" argument and the same find-or-create friend lookup as the card, without the
     * server fetch. Its first friend read, during the initial bindFriendViews, registers it as a
     * Realm listener; onChange redraws the avatar, name and id as fields change, and onDestroyView
     * removes the listener.
     */
    class FriendProfileDialog : BaseConfirmDialogFragment(), RealmObjectChangeListener<ServerFriend> {

        companion object {
            /**
             * Shown as a child of the given fragment under the tag "JTFriendProfileDialog".
             */
            fun show(fragment: Fragment, person: Person) {
                val dialog = FriendProfileDialog().apply {
                    arguments = bundleOf("key_person" to person)
                }
                dialog.show(fragment.childFragmentManager, "JTFriendProfileDialog")
            }
        }

        private val binding: DialogFragmentFriendProfileBinding by ViewBindingDelegate()
        private val person: Person by lazy {
            BundleCompat.getParcelable(requireArguments(), "key_person", Person::class.java)!!
        }
        /**
         * Same lookup as the card's friend, minus the fetch; the first read registers this dialog
         * as the record's change listener.
         */
        private val friend: ServerFriend? by lazy {
            var friend: ServerFriend? = null
            if (MtcUserUtils.isReservedUnderscoreId(person.uid)) {
                friend = FriendOps.findOrCreateFriend(MainRealmHolder.getRealm(), person)
                    ?.also { f -> f.addChangeListener(this) }
            }
            friend
        }

        override fun getLayoutId() = R.layout.dialog_fragment_friend_profile
        override fun isFullWidth() = true

        override fun onDestroyView() {
            super.onDestroyView()
            friend?.removeAllChangeListeners()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            bindAvatarClicks()
            // All four groups are drawn on creation; in later calls any flag not passed defaults
            // to false.
            bindFriendViews(true, true, true, true)
        }

        private fun bindFriendViews(
            updateAvatar: Boolean = false,
            updateName: Boolean = false,
            updateGroupAlias: Boolean = false,
            updateCyvabexId: Boolean = false,
        ) {
            if (updateAvatar) {
                friend?.let { binding.avatarView.setFriend(it) } ?: binding.avatarView.setPerson(person)
            }
            if (updateName) {
                // Same name priority as the card: conversationName, then the resolved friend name,
                // then the Person's displayName.
                var displayName: CharSequence? = JTNameTextView.conversationName(requireContext(), person.uid, 36f)
                if (displayName == null) {
                    displayName = friend?.let { FriendNames.resolveDisplayName(it) }
                    if (displayName == null) {
                        displayName = person.displayName
                    }
                }
                binding.tvDisplayName.text = displayName
                val nickname: CharSequence = friend?.nickName ?: ""
                // The nickname line appears only when it is non-empty and differs from the shown
                // name; a nickname equal to the display name would repeat it, so it is hidden.
                if (nickname.isNotEmpty() && nickname != displayName) {
                    binding.tvNickName.text = getString(R.string.nickname_format, nickname)
                    binding.tvNickName.visibility = View.VISIBLE
                } else {
                    binding.tvNickName.visibility = View.GONE
                }
            }
            if (updateGroupAlias) {
                // The group alias comes only from the argument Person's memberNote, so Realm
                // changes never refresh it.
                if (!person.memberNote.isNullOrEmpty()) {
                    binding.tvGroupAlias.text = getString(R.string.edit_group_alias_format, person.memberNote)
                    binding.tvGroupAlias.visibility = View.VISIBLE
                } else {
                    binding.tvGroupAlias.visibility = View.GONE
                }
            }
            if (updateCyvabexId) {
                // The id line is hidden when there is no friend record or its cyvabexId is empty.
                val cyvabexId: CharSequence = friend?.cyvabexId ?: ""
                if (cyvabexId.isNotEmpty()) {
                    binding.tvCyvaBexId.text = getString(R.string.just_talk_id, cyvabexId)
                    binding.tvCyvaBexId.visibility = View.VISIBLE
                } else {
                    binding.tvCyvaBexId.visibility = View.GONE
                }
            }
        }

        private fun bindAvatarClicks() {
            // Same avatar behavior as the card: taps with no friend or no avatar URL are filtered
            // out before the viewer opens, and the stream ends at DESTROY_VIEW.
            RxViews.clicks(binding.avatarView)
                .filter { friend?.avatarUrl.isNullOrEmpty().not() }
                .doOnNext { openAvatarView() }
                .compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }

        private fun openAvatarView() {
            AvatarImageViewerController(this, AvatarImage(friend!!.avatarUrl), binding.avatarView).show()
        }

        /**
         * updateGroupAlias is never passed here because that text comes from the arguments; a null
         * change set redraws nothing.
         */
        override fun onChange(t: ServerFriend, changeSet: ObjectChangeSet?) {
            if (changeSet != null) {
                bindFriendViews(
                    updateAvatar = changeSet.isFieldChanged("avatarUrl") || changeSet.isFieldChanged("relationship"),
                    updateName = changeSet.isFieldChanged("relationType") || changeSet.isFieldChanged("name") || changeSet.isFieldChanged("nickName"),
                    updateCyvabexId = changeSet.isFieldChanged("cyvabexId"))
            }
        }

        override fun getTrackFrom(): String {
            return ""
        }

    }

}
