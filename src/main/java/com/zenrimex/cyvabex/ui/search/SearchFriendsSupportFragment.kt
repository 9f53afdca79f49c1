/*
 * Runs a friend search for the keyword typed in the toolbar field and shows any match in a list,
 * or an offline or not-found view with a retry or invite action. Tapping the search action posts a
 * SearchEvent; bindSearchEvents resets the keys, derives phone keys from the keyword, runs an ID
 * lookup and two phone lookups, then queries the main Realm for the matched uid and feeds those
 * live results to SearchResultAdapter. searchKey, phoneKey and fullPhoneKey are shared by the
 * lookups, the adapter, the empty views, the add-from label and the invite dialog. bindViews must
 * run before bindSearchEvents, because the adapter and realmListener are lateinit.
 */
package com.zenrimex.cyvabex.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import app.system.AppUtils
import app.friend2.FriendNames
import app.databinding.CardTitleBinding
import app.databinding.LinearTextBinding
import app.databinding.SearchBinding
import app.dialog.MessageDialogFragment
import app.friend.AddFriendLauncher
import com.trello.rxlifecycle4.android.FragmentEvent
import app.config3.Description
import app.config3.Notice
import io.realm.RealmResults
import app.dialog2.DialogLauncher
import friend.lookup.FriendLookup
import io.reactivex.rxjava3.core.Observable
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.res.ViewIds
import account.EventBus
import account.ViewClickObservables
import app.system.MtcDelegate
import app.util2.AccountNameValidator
import app.util2.ActivityUtil
import app.util2.DrawableUtils
import app.util2.LogUtil
import app.util2.getRegionInfo
import app.util2.StoreChannel
import util.resetAlpha
import app.binding2.ViewBindingDelegate

/**
 * Acts as the adapter's row and row-child click listener and as the click listener for the
 * empty-view containers, dispatching in onClick on the clicked view's id.
 */
class SearchFriendsSupportFragment : BaseLayoutFragment2(
    ResourceIds2.searchFriendsLayout
), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, View.OnClickListener {

    private val binding by ViewBindingDelegate<SearchBinding>()
    /**
     * Created on first use and reused for every ID lookup.
     */
    private val searchSubject by lazy {
        AccountNameValidator()
    }
    private lateinit var adapter: SearchResultAdapter
    private lateinit var realmListener: RealmAdapterListener
    /**
     * The raw keyword of the current search; any empty key below means its lookup is skipped.
     */
    private var searchKey = ""
    /**
     * "+" followed by the keyword's digits, or empty when the keyword is not a phone number.
     */
    private var phoneKey = ""
    /**
     * "+", the country code and the keyword; set only for keywords made only of digits.
     */
    private var fullPhoneKey = ""
    /**
     * Resolved on the first digits-only keyword and reused for later searches.
     */
    private var countryCode: String? = null
    /**
     * Live Realm results for the matched uid; null between searches and after a failed search.
     */
    private var searchResults: RealmResults<ServerFriend>? = null

    /**
     * Lookup errors become an empty stream, so one failing lookup cannot fail the merge in
     * bindSearchEvents.
     */
    private fun keywordSearch(): Observable<ServerFriend> {
        if (searchKey.isBlank()) {
            return Observable.empty()
        }
        return FriendLookup.findFriendByCyvaBexId(searchSubject, searchKey)
            .onErrorResumeWith(Observable.empty())
    }

    private fun phoneSearch(): Observable<ServerFriend> {
        if (phoneKey.isBlank()) {
            return Observable.empty()
        }
        return FriendLookup.findFriendByPhone(phoneKey)
            .doOnError {
                if (!AppUtils.isValidPhoneNumber(phoneKey)) {
                    phoneKey = ""
                }
            }
            .onErrorResumeWith(Observable.empty())
    }

    private fun fullPhoneSearch(): Observable<ServerFriend> {
        if (fullPhoneKey.isBlank()) {
            return Observable.empty()
        }
        return FriendLookup.findFriendByPhone(fullPhoneKey)
            .doOnError {
                if (!AppUtils.isValidPhoneNumber(fullPhoneKey)) {
                    fullPhoneKey = ""
                }
            }
            .onErrorResumeWith(Observable.empty())
    }

    /**
     * Fetches the matching ServerFriend rows from the main Realm rather than using the object
     * returned by the lookup, so the list follows later Realm changes through realmListener.
     */
    private fun storeSearchResults(searchUid: String) {
        val mainRealm = MainRealmHolder.obtainMainRealm()
        searchResults = mainRealm.where(ServerFriend::class.java).equalTo("uid", searchUid).findAll()
    }

    /**
     * switchMap drops any lookup still running when a newer SearchEvent arrives, so only the
     * latest keyword updates the list.
     */
    fun bindSearchEvents() {
        EventBus.toObservable(SearchEvent::class.java)
            .switchMap { searchEvent ->
                Observable.just(searchEvent.keyword)
                    .doOnNext { LogUtil.d("SearchFriendsSupportFragment", "searchKeyword=$it") }
                    .doOnNext { closeRealm() }
                    .doOnNext {
                        searchKey = it
                        phoneKey = ""
                        fullPhoneKey = ""
                    }
                    .doOnNext { parsePhoneKeys(it) }
                    .flatMap {
                        // Each branch is empty when its key is blank or its lookup fails;
                        // lastOrError keeps the last friend to arrive. For keyword 5551234, the
                        // ID, "+5551234" and full-number lookups all run. If none emits,
                        // lastOrError fails and the search resolves to false below.
                        Observable.merge(
                            keywordSearch(),
                            phoneSearch(),
                            fullPhoneSearch()
                        )
                            .lastOrError()
                            .toObservable()
                    }
                    .doOnNext { LogUtil.d("SearchFriendsSupportFragment", "searchResult=$it") }
                    .doOnNext {
                        storeSearchResults(it.uid)
                    }
                    .doOnNext {
                        // Detaching first keeps realmListener from being registered twice on the
                        // same results.
                        removeRealmListener()
                        searchResults?.addChangeListener(realmListener)
                    }
                    .map { true }
                    .onErrorReturnItem(false)
                    .doOnNext {
                        refreshSearchResults()
                    }
                    .doOnNext {
                        setLoadingState(3)
                    }
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    override fun getSupportToolbar(): Toolbar {
        return binding.toolbar
    }

    /**
     * Index 0 is set for blank input, 1 while text is typed, 2 when a search starts and 3 when it
     * finishes; assigning only on change avoids needless binding updates.
     */
    private fun setLoadingState(index: Int) {
        if (binding.currentIndex != index) binding.currentIndex = index
    }

    private fun refreshSearchResults() {
        // The adapter gets the keys before the data, so newly bound rows use the current keyword.
        adapter.updateSearchKeys(searchKey, phoneKey, fullPhoneKey)
        adapter.setNewData(searchResults)
        // Counts only data rows; when there are none, an empty view is built for the current
        // network state.
        if (adapter.itemCount - adapter.emptyViewCount == 0) {
            val emptyView: View
            if (!MtcDelegate.isNetAvailable()) {
                val binding = DataBindingUtil.inflate<LinearTextBinding>(
                    layoutInflater, ResourceIds2.offlineEmptyLayout, null, false
                )
                emptyView = binding.root
                val text = SpannableStringBuilder(getString(StringIds.networkUnavailable) + "*")
                // The trailing "*" is replaced by a tinted icon
                val drawable = DrawableUtils.tintDrawable(
                    AppCompatResources.getDrawable(
                        requireContext(), ActivityUtil.resolveThemeResource(
                            this, ResourceIdsPrimary.offlineIcon
                        )
                    ), ActivityUtil.resolveThemeColor(
                        this, ResourceIdsPrimary.accentColor
                    )
                )
                // ImageSpan draws with the drawable's bounds, so they are set to the intrinsic
                // size.
                drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                text.setSpan(
                    ImageSpan(drawable),
                    text.length - 1,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                binding.textView.text = text
                // A tap is handled by onClick, which acts by view id.
                binding.container.setOnClickListener(this)
            } else {
                val binding = DataBindingUtil.inflate<CardTitleBinding>(
                    layoutInflater, ResourceIds2.notFoundEmptyLayout, null, false
                )
                emptyView = binding.root
                // The full number is shown first, then the plain phone key. A non-phone keyword
                // gets the not-found view with no title, no click handler and no invite.
                val phoneOrKey =
                    if (fullPhoneKey.isNotEmpty()) fullPhoneKey else if (phoneKey.isNotEmpty()) phoneKey else null
                if (phoneOrKey != null) {
                    binding.setTitle(phoneOrKey)
                    binding.container.setOnClickListener(this)
                    binding.subtitle.text = highlightText(phoneOrKey, searchKey)
                }
            }
            adapter.setEmptyView(emptyView)
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // bindViews creates the adapter and listener that bindSearchEvents uses.
        bindViews()
        bindSearchEvents()
    }

    private fun onFriendAction(friend: ServerFriend) {
        // The label shows how the user was found, based on which phone keys are still set.
        val addFriend = Person.fromServerFriend(friend).putUserInfoAddFrom(searchHintLabel)
        AddFriendLauncher(this).addFriendWithCallbacks(addFriend, this,
            { MessageDialogFragment.showInFragmentCancelable(this) },
            { MessageDialogFragment.dismissFromFragment(this) })
            .subscribe()
    }

    override fun onClick(v: View) {
        if (v.id == ViewIds.retryButton) {
            // Retry re-posts the field's current text, not the last searched keyword.
            setLoadingState(2)
            EventBus.post(SearchEvent(binding.editText.text.toString()))
        } else if (v.id == ViewIds.inviteButton) {
            shareInvite()
        }
    }

    /**
     * Only the action button is registered in convert, so this runs for "add friend" taps.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        if (item != null) {
            onFriendAction(item as ServerFriend)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position)
        if (item != null) {
            JTRelationDetailsSupportFragment.start(
                this,
                Person.fromServerFriend(item as ServerFriend).putUserInfoAddFrom(searchHintLabel)
            )
        }
    }

    /**
     * Any surviving phone key marks the match as found by phone.
     */
    private val searchHintLabel: String
        get() = if (phoneKey.isEmpty() && fullPhoneKey.isEmpty()) "CyvaBex ID" else "Phone Number"

    private fun bindViews() {
        binding.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so typing after a finished search moves the state away from
                // the results.
                setLoadingState(if (s.toString().isBlank()) 0 else 1)
            }
        })
        // Opens the keyboard on the search field as soon as the view is built.
        showSoftInput(binding.editText)
        val recyclerView = binding.recyclerView
        val adapter = SearchResultAdapter().apply {
            onItemClickListener = this@SearchFriendsSupportFragment
            onItemChildClickListener = this@SearchFriendsSupportFragment
        }
        // realmListener wraps the adapter and is attached to each new result set; closeRealm
        // detaches it.
        realmListener = RealmAdapterListener(adapter)
        this.adapter = adapter
        recyclerView.setAdapter(adapter)
        // Clearing the field triggers afterTextChanged, which sets state 0.
        ViewClickObservables.throttledClicks(binding.ivCleanInput)
            .doOnNext { binding.editText.text.clear() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.llSearchAction)
            .doOnNext {
                hideSoftInput()
                // The loading state is set before posting, so it shows while the lookups run.
                setLoadingState(2)
                EventBus.post(SearchEvent(binding.editText.text.toString()))
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Colours only the first match of key in source. For source "+8613800" and key "138", the span
     * covers indices 3 to 6. When key is absent, the plain source is returned.
     */
    private fun highlightText(source: String, key: String): CharSequence {
        if (source.indexOf(key) != -1) {
            val highlight = SpannableStringBuilder(source)
            val clickableSpan = object : ClickableSpan() {

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ActivityUtil.resolveThemeColor(
                        this@SearchFriendsSupportFragment, ResourceIdsPrimary.accentColor
                    )
                }

                // The span exists only to recolour the text, so taps do nothing.
                override fun onClick(view: View) {
                }
            }
            highlight.setSpan(
                clickableSpan,
                source.indexOf(key),
                source.indexOf(key) + key.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            return highlight
        }
        return source
    }

    private fun shareInvite() {
        // The plain phone key is preferred here, while the not-found title prefers the full
        // number.
        var phone = phoneKey
        if (phone.isEmpty()) {
            phone = fullPhoneKey
        }
        val message = getString(StringIds.inviteMessage) + " " + phone
        val selectedDescription = Description.DescriptionBuilder(
            Description.defaultTitle(), Description.selfSubtitle()
        ).build()
        val notice = Notice.NoticeBuilder(2, selectedDescription)
            .withTitle(phone)
            .build()
        val request = DialogLauncher.Builder(this, message, notice).build()
        request.observeResult()
            .compose(
                DialogLauncher.createTransformer(
                    requireActivity()
                )
            )
            .subscribe()
    }

    // Derives the phone number keys from the typed keyword; plain digits also get the user's country code
    private fun parsePhoneKeys(keyword: String) {
        // A leading "+" is kept and AppUtils.digitsOnly is applied to the whole keyword; no
        // country code is added.
        if (keyword.startsWith("+")) {
            phoneKey = "+" + AppUtils.digitsOnly(keyword)
            return
        }
        // The "00" prefix is swapped for "+": "00441234" gives "+" plus the digits of "441234".
        if (keyword.startsWith("00")) {
            val phoneNumber = keyword.substring(2)
            phoneKey = "+" + AppUtils.digitsOnly(phoneNumber)
            return
        }
        // Text that is not all digits leaves both phone keys as the caller reset them, so only the
        // CyvaBex ID lookup has a key.
        if (!TextUtils.isDigitsOnly(keyword)) {
            return
        }
        // With a country code of 1, keyword 5551234 gives phoneKey "+5551234" and fullPhoneKey
        // "+15551234".
        phoneKey = "+$keyword"
        val code = countryCode
        // The profile country code is tried first, then the device region code; the result is
        // cached in countryCode.
        if (code == null || code.isBlank()) {
            val profileCode = JTProfileManager.getInstance().getUeCountryCode()
            countryCode = profileCode
            if (profileCode == null || profileCode.isBlank()) {
                countryCode = getRegionInfo(
                    requireContext(), false, StoreChannel.isCustomChannel()
                ).regionCode
            }
        }
        fullPhoneKey = "+$countryCode$keyword"
    }

    private fun clearAdapter() {
        binding.recyclerView.setAdapter(null)
    }

    /**
     * Detaches every change listener and drops the reference; the main Realm itself stays open.
     */
    private fun closeRealm() {
        searchResults?.removeAllChangeListeners()
        searchResults = null
    }

    private fun removeRealmListener() {
        searchResults?.removeChangeListener(realmListener)
    }

    /**
     * Listeners and the adapter are released while binding is still available.
     */
    override fun onDestroyView() {
        closeRealm()
        clearAdapter()
        super.onDestroyView()
    }

    /**
     * Carries the text to search from the click handlers to bindSearchEvents.
     */
    inner class SearchEvent(val keyword: String)

    /**
     * Renders each found user with avatar, name, relation state and matched info. updateSearchKeys
     * changes its keys in place.
     */
    inner class SearchResultAdapter(
        adapterSearchKey: String = "",
        adapterPhoneKey: String = "",
        adapterFullPhoneKey: String = ""
    ) :
        BaseQuickAdapter<ServerFriend, BaseViewHolder>(
            ResourceIds2.searchResultItemLayout
        ) {

        private var searchKey = adapterSearchKey
        private var phoneKey = adapterPhoneKey
        private var fullPhoneKey = adapterFullPhoneKey

        override fun convert(helper: BaseViewHolder, item: ServerFriend) {
            (helper.getView<View>(ViewIds.avatar) as AvatarView).setFriend(item)
            val nameView = helper.getView<JTNameTextView>(ViewIds.nameText)
            nameView.text = FriendNames.getDisplayName(item)
            nameView.setStatusObject(item)
            helper.getView<View>(ViewIds.actionButton).resetAlpha()
            // setGone shows the view when the flag is true: strangers get the add button, and
            // friends or blacklisted users other than oneself get the relation label.
            helper.setGone(
                ViewIds.actionButton,
                !item.isFriend && !item.isBlacklist && !item.isSelf
            )
                .setGone(ViewIds.relationText, !item.isSelf && (item.isFriend || item.isBlacklist))
                .setText(
                    ViewIds.relationText,
                    if (item.isFriend) StringIds.friendLabel else StringIds.blacklistLabel
                )
                .setText(ViewIds.infoText, if (searchKey.equals(item.cyvabexId, true)) {
                    item.cyvabexId
                } else {
                    item.phone?.takeIf { it.isNotBlank() }?.let {
                        highlightText(it, searchKey)
                    } ?: searchKey
                })
                .addOnClickListener(ViewIds.actionButton)
        }

        fun updateSearchKeys(newSearchKey: String, newPhoneKey: String, newFullPhoneKey: String) {
            searchKey = newSearchKey
            phoneKey = newPhoneKey
            fullPhoneKey = newFullPhoneKey
        }
    }

    override fun getClassName(): String {
        return "SearchFriendsSupportFragment"
    }

    override fun getTrackFrom(): String {
        return "searchFriends"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return true
    }
}
