/*
 * Runs a contact search screen: each text change in the toolbar search field is posted to the app
 * event bus as a keyword event, and a 500 ms debounced stream turns the latest keyword into Realm
 * queries over recent chats, friends, groups and group members, then shows the results in the list
 * on the main thread. A change listener on the friend query re-posts the current keyword, so
 * results refresh when friend data changes. Tapping a result opens a chat, a group, a details page
 * or a call flow, chosen by the home tab currently selected. The search subscription and the
 * friend listener both end with the fragment's view.
 */
package app.contact2

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportTabSearchBinding
import com.cyvabex.ui.CallHelper
import app.message.MainRealmHolder
import app.message.RealmHelper
import app.dialog2.ConfirmDialog
import app.dialog2.DialogLauncher
import app.friend2.FriendOps
import app.group2.ServerGroupQueries
import com.trello.rxlifecycle4.android.FragmentEvent
import io.realm.Case
import io.realm.RealmResults
import java.util.concurrent.TimeUnit
import app.webview.SoftKeyboardObserver
import app.config3.Description
import app.config3.Notice
import io.reactivex.rxjava3.core.Observable
import account.Schedulers as AppSchedulers
import account.EventBus as RxBus
import app.util2.MtcUserUtils
import app.util2.setupSearchView as setupBackHook
import app.binding2.ViewBindingDelegate
import com.zenrimex.cyvabex.ui.tabsearch.TabSearchAdapter

/**
 * Acts as the search view's text listener, the adapter's click handlers and the keyboard
 * visibility listener.
 */
class TabSearchFragment : BaseLayoutFragment2(R.layout.fragment_support_tab_search), SearchView.OnQueryTextListener,
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener,
    SoftKeyboardObserver.OnKeyboardVisibilityListener {
    private val binding: FragmentSupportTabSearchBinding by ViewBindingDelegate()

    /**
     * Kept in a field so the listener added in onViewCreatedSupport can be removed in
     * onDestroyView.
     */
    private lateinit var serverFriends: RealmResults<com.zenrimex.cyvabex.friend.ServerFriend>
    /**
     * Last text from onQueryTextChange, re-posted by handleSearch when friend data changes.
     */
    private var keyword = ""

    private lateinit var adapter: TabSearchAdapter

    /**
     * Set in onCreateOptionsMenuSupport, so the menu must be created before
     * onKeyboardVisibilityChanged reports a hidden keyboard.
     */
    private lateinit var autoCompleteTextView: AutoCompleteTextView

    override fun getClassName(): String = "TabSearchSupportFragment"

    override fun getSupportToolbar(): Toolbar = binding.toolbar

    override fun getSupportHideSoftInput(): Boolean = true

    override fun getTrackFrom(): String = "tabSearch"

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        binding.toolbar.run {
            inflateMenu(R.menu.search)
            val searchItem = menu.findItem(R.id.action_search)!!
            searchItem.setupBackHook(requireContext(), this@TabSearchFragment, R.string.search, this)
            // Expanded at once so the screen opens with the search field active.
            searchItem.expandActionView()
            val collapseView = searchItem.actionView!!
            autoCompleteTextView = collapseView.findViewById(R.id.search_src_text)
            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Collapsing the search field, for example with back, leaves this screen;
                    // false is returned so the menu item does not collapse itself.
                    pop()
                    return false
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

            })
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // Starts with an empty keyword and no data; rows appear once the first search result
        // arrives.
        adapter = TabSearchAdapter("", null).apply {
            onItemClickListener = this@TabSearchFragment
            onItemChildClickListener = this@TabSearchFragment
            bindToRecyclerView(binding.recyclerView)
        }

        // Debounce means only a pause in typing triggers a search: "a", "an", "ann" typed within
        // 500 ms yield one search for "ann".
        val textChanges = RxBus.toObservable(SearchKeywordEvent::class.java)
            .debounce(500L, TimeUnit.MILLISECONDS)

        textChanges
            .map { it.keyword }
            .switchMap { searchContacts(it) }
            .map { ContactSearchResult(it) }
            .observeOn(AppSchedulers.mainThread())
            .doOnNext { showResults(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Friend changes go through the same bus and debounce as typed text, so a burst of changes
        // causes one refresh.
        serverFriends = FriendOps.queryFriends(MainRealmHolder.get()).also {
            it.addChangeListener { handleSearch() }
        }

        // Hide the soft keyboard when the list starts being dragged while it is shown
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (isVisible && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }

    private fun hideKeyboard() {
        hideSoftInput()
    }

    private fun handleSearch() {
        RxBus.post(SearchKeywordEvent(keyword))
    }

    /**
     * Submitting adds nothing; searches run only from text changes, and false leaves submit to the
     * search view's default handling.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        this.keyword = newText

        // Posted rather than searched directly so typing and friend changes share one debounced
        // stream.
        RxBus.post(SearchKeywordEvent(newText))

        return false
    }

    /**
     * Only contact rows react. On the chats tab a chat opens; on the calls tab a group uid opens
     * the group chat, an app user uid goes to CallHelper, and any other uid asks for confirmation
     * before a phone call; other tabs open the details page.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as ContactItem
        if (item.isContact()) {
            val person = item.getPerson() ?: return
            val activity = requireActivity() as MainSupportActivity
            val pageId = activity.getHomeFragment().getCurrentFragment()!!.getSelectedTabId()
            when {
                pageId == MainSupportActivity.TAB_CHATS || pageId == MainSupportActivity.TAB_CALLS -> {
                    if (pageId == MainSupportActivity.TAB_CALLS) {
                        when {
                            MtcUserUtils.isGroupUid(person.uid) -> {
                                openGroup(person)
                            }
                            MtcUserUtils.isAppUserUid(person.uid) -> {
                                openPersonInfo(person)
                            }
                            else -> {
                                ConfirmDialog.Builder(this)
                                    .setMessage(getString(R.string.call_confirm, person.displayName))
                                    .setPositiveButton(getString(R.string.call))
                                    .setNegativeButton(getString(R.string.cancel))
                                    .build()
                                    .show()
                                    .filter { it }
                                    .flatMap { startCall(person, this, it) }
                                    .subscribe()
                            }
                        }
                    } else {
                        start(ChatSupportFragment.newInstance(person), 2)
                    }
                }
                else -> {
                    JTRelationDetailsSupportFragment.start(this, person)
                }
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A position with no item returns early; only the avatar of a contact row opens the
        // details page.
        val item = adapter.getItem(position) as ContactItem? ?: return
        if (item.isContact()) {
            if (view.id == R.id.avatar) {
                val person = item.getPerson() ?: return
                JTRelationDetailsSupportFragment.start(this, person)
            }
        }
    }

    override fun onDestroyView() {
        // Removes the friend listener so friend changes no longer post keywords after the view is
        // gone.
        serverFriends.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        // Clearing focus when the keyboard hides keeps the field from reopening it; the flag lets
        // the scroll listener skip hiding an already hidden keyboard.
        if (!visible) autoCompleteTextView.clearFocus()
        isVisible = visible
    }

    private var isVisible = true

    private fun openGroup(person: Person) {
        val realm = MainRealmHolder.get()
        val serverGroup = ServerGroupQueries.findByUid(realm, person.uid)
        // The group chat stream is bound to the view's lifetime like the search stream.
        UiGroupHelper.startGroupChat(this, serverGroup, 6)
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun openPersonInfo(jusFriend: Person) {
        CallHelper.call(this, jusFriend, true, trackFrom)
    }

    private fun searchContacts(keyword: String): Observable<ContactSearchBuilder> {
        // An empty keyword yields an empty result without opening Realm; any other keyword, even
        // spaces only, runs all four case-insensitive queries.
        return if (TextUtils.isEmpty(keyword)) {
            Observable.just(ContactSearchBuilder.empty())
        } else {
            // use closes this Realm when the block ends, after the builder has been made from the
            // query results.
            RealmHelper.open().use { realm ->
                val key = keyword

                val sc = ContactSearchBuilder.search(
                    realm, key,
                    ContactQueries.queryRecentChats(realm, key, Case.INSENSITIVE),
                    ContactQueries.queryFriends(realm, key, Case.INSENSITIVE),
                    ContactQueries.queryGroups(realm, key, Case.INSENSITIVE),
                    ContactQueries.queryGroupMembers(realm, key, Case.INSENSITIVE)
                )

                Observable.just(sc)
            }
        }
    }

    /**
     * Returns the dialog's stream; the caller's subscribe in onItemClick is what runs it.
     */
    private fun startCall(
        person: Person,
        f: TabSearchFragment,
        it: Boolean
    ): Observable<*> {
        // Picks the number to dial: a null phone gives "", a blank phone falls back to the number
        // taken from the uri or "" if there is none, and "123" stays "123".
        val address = person.phone?.let {
            it.ifBlank { MtcUserUtils.phoneFromUri(person.uri) } ?: ""
        } ?: ""

        // The dialog text is the call label followed by the contact's name.
        val message = f.getString(R.string.call) + " " + person.displayName

        val fromAreaCodeDescription = Description.defaultDescription()
        val fromAreaCodeTitle = Description.defaultTitle()

        val fromAreaCode =
            Description.DescriptionBuilder(fromAreaCodeDescription, fromAreaCodeTitle).build()

        val notice = Notice.NoticeBuilder(2, fromAreaCode).setAddress(address).build()
        val dialogFragment = DialogLauncher.Builder(f, message, notice).build()
            .show()
        val activity = f.requireActivity()
        return dialogFragment.compose(DialogLauncher.transformer(activity))
    }

    /**
     * A blank keyword hides the empty view so a cleared field shows no "no results" layout; a
     * keyword of spaces still ran a search but also shows no empty view.
     */
    private fun showResults(searchResults: ContactSearchResult) {
        val query = searchResults.keyword
        if (query.isBlank()) {
            adapter.run {
                isUseEmpty(false)
                updateResults(searchResults.keyword, searchResults.items)
            }
        } else {
            adapter.apply {
                // The empty layout is inflated only the first time, since later searches find it
                // already set.
                if (emptyViewCount == 0) {
                    setEmptyView(
                        View.inflate(
                            requireContext(), R.layout.layout_search_empty, null
                        )
                    )
                }
                isUseEmpty(true)
                // The list jumps back to the top only when updateResults returns true.
                if (updateResults(searchResults.keyword, searchResults.items)) {
                    binding.recyclerView.layoutManager!!.scrollToPosition(0)
                }
            }
        }
    }
}
