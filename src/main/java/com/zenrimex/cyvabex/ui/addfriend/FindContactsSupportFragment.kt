/*
 * Lists device contacts synced into the main Realm, each with an add or invite button, and a
 * toolbar search that filters them. When the view is created, the fragment registers on the
 * EventBus and builds the adapter. If contact-read permission is held it shows the refresh spinner
 * and starts a sync; otherwise it shows an empty view whose title asks for that permission. A
 * ContactRefreshEvent that arrives while the spinner is on runs search(), which queries Realm,
 * hands the live results to the adapter and attaches a change listener that re-checks the empty
 * view. The search menu item becomes visible only after that first refresh, and onDestroyView
 * unregisters from the bus and removes the Realm listeners.
 */
package com.zenrimex.cyvabex.ui.addfriend

import android.Manifest
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.databinding.DataBindingUtil
import app.analytics.events.FriendEvents
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.contact.Contact
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.BR
import com.cyvabex.R
import app.databinding.FindContactsBinding
import com.cyvabex.databinding.FragmentSupportFindFriendsBinding
import contacts.ContactRefreshEvent
import app.contact.ContactSyncManager
import app.config3.Description
import app.config3.Notice
import app.dialog.MessageDialogFragment
import extensions.setMenuItemVisible
import app.friend.AddFriendLauncher
import io.realm.Case
import io.realm.RealmResults
import io.realm.Sort
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.dialog2.ConfirmDialog
import app.dialog2.DialogLauncher
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import account.store.AppSettings
import app.util2.DensityUtils
import util.PermissionHelper
import utils.applyRoundBorder
import app.binding2.ViewBindingDelegate

class FindContactsSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_find_friends),
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener,
    androidx.appcompat.widget.SearchView.OnQueryTextListener,
    androidx.appcompat.widget.SearchView.OnCloseListener {
    companion object

    private val binding: FragmentSupportFindFriendsBinding by ViewBindingDelegate()

    /**
     * Both are lateinit and set in onViewCreatedSupport, so updateEmptyView, search and
     * onSupportVisible must not run before the view is created.
     */
    private lateinit var adapter: FindContactResultAdapter
    private lateinit var realmListener: RealmAdapterListener
    /**
     * Live results currently shown by the adapter; null until the first search(), and
     * closeContacts strips their listeners before they are replaced.
     */
    private var contacts: RealmResults<Contact>? = null
    /**
     * Bound as the presenter of the empty view, so changing state redraws that layout through data
     * binding.
     */
    private var emptyState: EmptyState = EmptyState()
    /**
     * Last query passed to search(); empty means the full list is shown.
     */
    private var searchQuery: String = ""

    override fun getSupportToolbar(): Toolbar {
        return binding.toolbar
    }

    /**
     * Set when the permission request is denied; onSupportVisible clears it once and starts a sync
     * if permission has since been granted.
     */
    private var needsContactsLoad = false

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        FriendEvents.trackContactsPage(trackFromPath)
        EventBus.getDefault().register(this)

        binding.recyclerView.apply {
            // This local shadows the property, which is assigned from it a few lines below.
            var adapter = FindContactResultAdapter().apply {
                onItemChildClickListener = this@FindContactsSupportFragment
                onItemClickListener = this@FindContactsSupportFragment
            }
            // The listener wraps the same adapter, so Realm count changes reach
            // EmptyStateListener.
            realmListener = EmptyStateListener(adapter)
            this@FindContactsSupportFragment.adapter = adapter
            setAdapter(adapter)
        }
        // Turning the spinner on matters: onContactRefreshComplete acts only while it is
        // refreshing, and that is what triggers the first search().
        if (PermissionHelper.hasAllPermissions(requireContext(), Manifest.permission.READ_CONTACTS)) {
            binding.swipeRefreshLayout.isRefreshing = true
            ContactSyncManager.startSync(requireContext())
        } else {
            updateEmptyView()
        }
    }

    override fun getClassName(): String {
        return "FindContactsSupportFragment"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getTrackFrom(): String {
        return "contactList"
    }

    /**
     * Maps permission state to the layout's state: 0 when permission is held, 2 when it is missing
     * and the connect guide was never shown, 1 when it is missing after the guide. Example: a
     * first visit without permission gives 2; after a denial in showPermissionDialog the guide is
     * marked shown, so later calls give 1.
     */
    fun updateEmptyView() {
        if (PermissionHelper.hasAllPermissions(requireContext(), Manifest.permission.READ_CONTACTS)) {
            emptyState.state = 0
        } else if (!AppSettings.isConnectContactGuideShown()) {
            emptyState.state = 2
        } else {
            emptyState.state = 1
        }
        // The empty view is inflated only once; later calls only change emptyState, and the shared
        // binding updates it.
        if (adapter.emptyViewCount == 0) {
            adapter.setEmptyView(DataBindingUtil.inflate<FindContactsBinding>(layoutInflater, R.layout.find_contacts, null, false)
                .apply {
                    presenter = emptyState
                    titleView.setOnClickListener { showPermissionDialog() }
                }.root)
        }
    }

    /**
     * The dialog emits a boolean, and only a confirm continues to the permission request. The
     * guide is then marked shown. A denial sets state 1 and flags needsContactsLoad. A grant
     * clears the empty view and list, shows the spinner and starts a sync, whose completion event
     * runs search().
     */
    private fun showPermissionDialog() {
        ConfirmDialog.Builder(this)
            .setMessage(getString(R.string.contacts_permission_rationale, getString(R.string.contacts)))
            .setConfirmText(getString(R.string.confirm))
            .setCancelText(getString(R.string.cancel))
            .build().observe()
            .filter { it }
            .flatMap {
                PermissionHelper.requestReadContactsWithSummary(this)
            }
            .doOnNext {
                if (!AppSettings.isConnectContactGuideShown()) {
                    AppSettings.markConnectContactGuideShown()
                }
                if (!it.granted) {
                    emptyState.state = 1
                    needsContactsLoad = true
                }
            }
            .filter { it.granted }
            .doOnNext { adapter.isUseEmpty(false) }
            .doOnNext { adapter.setNewData(null) }
            .doOnNext { binding.swipeRefreshLayout.isRefreshing = true }
            .doOnNext { ContactSyncManager.startSync(requireContext()) }
            .subscribe()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (needsContactsLoad) {
            needsContactsLoad = false
            if (PermissionHelper.hasAllPermissions(requireContext(), Manifest.permission.READ_CONTACTS)) {
                adapter.isUseEmpty(false)
                binding.swipeRefreshLayout.isRefreshing = true
                ContactSyncManager.startSync(requireContext())
            }
        }
    }

    /**
     * The empty view appears only when the unfiltered list becomes empty; an empty search result
     * just shows no rows.
     */
    internal inner class EmptyStateListener(adapter: FindContactResultAdapter) : RealmAdapterListener(adapter) {
        override fun onItemCountChanged(count: Int, initial: Boolean) {
            if (count == 0 && searchQuery.isEmpty()) {
                updateEmptyView()
            }
        }
    }

    private var contactsRefreshed = false
    
    /**
     * Delivered on the main thread; events arriving while the spinner is off are ignored, so a
     * refresh is handled once per sync started with the spinner on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onContactRefreshComplete(event: ContactRefreshEvent) {
        if (binding.swipeRefreshLayout.isRefreshing) {
            binding.swipeRefreshLayout.isRefreshing = false
            contactsRefreshed = true
            search()
            // Re-runs onPrepareOptionsMenuSupport so the search item appears now that
            // contactsRefreshed is true.
            invalidateOptionsMenuSupport()
        }
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        val toolbar = binding.toolbar
        toolbar.inflateMenu(R.menu.search)
        
        // Drop the toolbar's navigation inset while the search view is expanded
        val defaultInsetStart = toolbar.contentInsetStartWithNavigation
        menu.findItem(R.id.action_search).apply {
            // Set expand/collapse callbacks
            setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // With a zero inset the expanded search field starts at the toolbar edge;
                    // collapsing restores the saved default.
                    toolbar.setContentInsetStartWithNavigation(0)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    toolbar.setContentInsetStartWithNavigation(defaultInsetStart)
                    return true
                }
            })
        }.actionView.let { it as SearchView }.apply {
            // Set up search view input and callbacks
            setOnQueryTextListener(this@FindContactsSupportFragment)
            setOnCloseListener(this@FindContactsSupportFragment)
            queryHint = resources.getString(R.string.search_hint)
            findViewById<View>(R.id.search_plate).background = null
            
            // Walk the search view's child layouts down to its input field to restyle it
            getChildAt(0).let { it as LinearLayout }
                .getChildAt(2).let { it as LinearLayout }
                .getChildAt(1).let { it as LinearLayout }
                .getChildAt(0).let { it as AutoCompleteTextView }
                .apply {
                    setHintTextColor(ContextCompat.getColor(requireContext(), R.color.search_hint_color))
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.search_text_color))
                    setHint(R.string.search_hint)
                    textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                }
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        // Search stays hidden until the first contact refresh has completed.
        menu.setMenuItemVisible(R.id.action_search, contactsRefreshed)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // Removing the change listeners stops the Realm results from calling into the adapter
        // after the view is gone.
        closeContacts()
        super.onDestroyView()
    }

    /**
     * Only the action button is handled; section-header clicks registered by the adapter also
     * arrive here and are ignored. Hidden contacts go through the add-friend flow, others get an
     * invite dialog.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.btn_action) {
            val contact = adapter.getItem(position) as Contact
            if (contact.isHidden) {
                showInviteDialog(contact)
            } else {
                sendInvite(contact)
            }
        }
    }

    private fun showInviteDialog(contact: Contact) {
        // The two callbacks show and dismiss a message dialog around the add-friend request.
        AddFriendLauncher(this).addFriendWithCallbacks(
            Person.fromContact(contact).putUserInfoAddFrom("Contacts"),
            this,
            { MessageDialogFragment.showInFragment(this) },
            { MessageDialogFragment.dismissFromFragment(this) }
        ).subscribe()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        JTRelationDetailsSupportFragment.start(this, Person.fromContact(adapter.getItem(position) as Contact).putUserInfoAddFrom("Contacts"))
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // Every keystroke re-runs the Realm query; returning false leaves the SearchView's default
        // handling in place.
        search(newText)
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onClose(): Boolean {
        // Closing the search view resets to the full, unfiltered list.
        search()
        return false
    }

    private fun search(query: String = "") {
        searchQuery = query
        closeContacts()
        val isSearching = query.isNotEmpty()
        val list = if (!isSearching) {
            // Both branches sort by registered descending, then nameSortKey ascending, so ties on
            // registered are ordered by sort key.
            MainRealmHolder.obtainMainRealm().where(Contact::class.java).sort(
                arrayOf("registered", "nameSortKey"),
                arrayOf(Sort.DESCENDING, Sort.ASCENDING)
            ).findAll()
        } else {
            // Name and nameSortKey match case-insensitively, while value uses the default
            // case-sensitive match. Example: query "ann" matches name "Ann" but not a value
            // containing only "ANN".
            MainRealmHolder.obtainMainRealm().where(Contact::class.java)
                .contains("name", searchQuery, Case.INSENSITIVE)
                .or().contains("nameSortKey", searchQuery, Case.INSENSITIVE)
                .or().contains("value", searchQuery)
                .sort(
                    arrayOf("registered", "nameSortKey"),
                    arrayOf(Sort.DESCENDING, Sort.ASCENDING)
                ).findAll()
        }
        contacts = list
        // The change listener fires only on later changes, so an already empty full list must show
        // the empty view here.
        if (!isSearching && list.isEmpty()) {
            updateEmptyView()
        }
        // The empty view is allowed only for the unfiltered list.
        adapter.isUseEmpty(!isSearching)
        adapter.setNewData(contacts)
        // Attaches realmListener to the new results after the previous ones lost theirs in
        // closeContacts.
        removeRealmListener()
    }

    private fun removeRealmListener() {
        contacts!!.addChangeListener(realmListener)
    }

    private fun closeContacts() {
        if (contacts != null) {
            // This removes every listener on these results, including realmListener.
            contacts!!.removeAllChangeListeners()
        }
    }

    private fun sendInvite(contact: Contact) {
        // The dialog title joins the invite label and the contact's name, and the contact's value
        // becomes the notice title.
        val title = getString(R.string.invite) + " " + contact.name
        DialogLauncher.Builder(
            this, title, Notice.NoticeBuilder(
                2, Description.DescriptionBuilder(
                    Description.defaultTitle(), Description.selfSubtitle()
                ).build()
            ).withTitle(contact.value)
                .build()
        ).build().observeResult()
            .compose(DialogLauncher.createTransformer(requireActivity()))
            .subscribe()
    }

    /**
     * Starts at 2, the state for a missing permission and an unseen guide; the setter notifies
     * BR.state so the bound layout refreshes.
     */
    class EmptyState : BaseObservable() {
        @Bindable
        var state: Int = 2
            set(value) {
                field = value
                notifyPropertyChanged(BR.state)
            }
    }

    /**
     * Rows arrive grouped by the Realm sort, and a section header is shown on the first row and
     * wherever isHidden differs from the previous row.
     */
    class FindContactResultAdapter : BaseQuickAdapter<Contact, BaseViewHolder>(R.layout.item_find_contact) {
        override fun convert(helper: BaseViewHolder, contact: Contact) {
            val isHidden = contact.isHidden
            if (helper.adapterPosition == 0) {
                // On the first row the header reads contacts_on_app for hidden contacts and
                // invite_contacts otherwise, with no top margin.
                helper.setText(R.id.tv_section, if (isHidden) R.string.contacts_on_app else R.string.invite_contacts)
                    .setGone(R.id.tv_section, true)
                helper.getView<TextView>(R.id.tv_section).let {
                    val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                    lp.topMargin = DensityUtils.dpToPx(mContext, 0f)
                    it.layoutParams = lp
                }
            } else {
                val prev = getItem(helper.adapterPosition - 1)!!
                // Example: rows [hidden, hidden, not hidden] show contacts_on_app above row 0,
                // nothing above row 1, and invite_contacts with a 20dp gap above row 2.
                if (isHidden != prev.isHidden) {
                    helper.setText(R.id.tv_section, R.string.invite_contacts)
                        .setGone(R.id.tv_section, true)
                    helper.getView<TextView>(R.id.tv_section).let {
                        val lp = it.layoutParams as ViewGroup.MarginLayoutParams
                        lp.topMargin = DensityUtils.dpToPx(mContext, 20f)
                        it.layoutParams = lp
                    }
                } else {
                    // Recycled holders may carry a header from another position, so it is hidden
                    // explicitly.
                    helper.setGone(R.id.tv_section, false)
                }
            }

            val color = if (isHidden) {
                DensityUtils.getAttrColor(mContext, R.attr.colorAction)
            } else {
                ContextCompat.getColor(mContext, R.color.color_invite)
            }

            helper.getView<View>(R.id.btn_action).applyRoundBorder(color = color)
            helper.getView<AvatarView>(R.id.avatar).apply { setContact(contact) }
            helper.getView<JTNameTextView>(R.id.tv_name).apply {
                text = contact.name
                setStatusObject(contact)
            }
            // The button shows unless the friend is verified, and for hidden contacts only while
            // not muted. tv_status reads the visibility just set, so it shows "requested" for
            // muted contacts or "added" otherwise whenever the button is hidden. The subtitle uses
            // serverFriendName only when it is non-blank and differs from name, else value.
            helper.setVisible(R.id.btn_action, !contact.isServerFriendVerified && (!contact.isHidden || !contact.isServerFriendMuted))
                .setText(R.id.btn_action, if (contact.isHidden) R.string.add else R.string.invite)
                .setTextColor(R.id.btn_action, color)
                .setVisible(R.id.tv_status, helper.getView<View>(R.id.btn_action).visibility != View.VISIBLE)
                .setText(R.id.tv_status, if (contact.isServerFriendMuted) R.string.status_requested else R.string.status_added)
                .setText(R.id.tv_subtitle, if (contact.serverFriendName.isNullOrBlank() || contact.serverFriendName == contact.name) contact.value else contact.serverFriendName)
                .addOnClickListener(R.id.btn_action)
                .addOnClickListener(R.id.tv_section)
        }
    }
}
