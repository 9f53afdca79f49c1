/*
 * Shows one public account's chat as a live list and records page-view and quit analytics events.
 * The Person is read lazily from the fragment arguments, and the call-log query for that person is
 * built lazily from it. The view setup binds a chat adapter to that query and subscribes the
 * adapter to its changes. onDestroyView removes that subscription and detaches the adapter.
 * Becoming visible marks this uid as selected and resets its read state, and becoming invisible
 * clears the selection.
 */
package com.zenrimex.cyvabex.im

import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import app.binding2.ViewBindingDelegate
import app.calllog.playback.ImChatManager
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatPublicAccountBinding
import app.calllog2.ConversationManager
import recyclerview.insets.OverscrollTranslation
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.analytics.events.DiscountTracker

class ChatPublicAccountFragment : BaseLayoutFragment2(R.layout.fragment_support_chat_public_account) {
    private val bindingDelegate = ViewBindingDelegate<FragmentSupportChatPublicAccountBinding>()
    private val binding: FragmentSupportChatPublicAccountBinding by bindingDelegate
    /**
     * Requires an "arg_person" Parcelable in the arguments; the !! throws when it is absent, on
     * first access.
     */
    private val person by lazy { loadPerson() }
    /**
     * Lazy, so one query result is kept for the fragment's lifetime and reused when the view is
     * recreated; its listeners are therefore removed per view in onDestroyView.
     */
    private val realm by lazy { openRealm() }

    private fun loadPerson(): Person {
        return BundleCompat.getParcelable(requireArguments(), "arg_person", Person::class.java)!!
    }

    private fun openRealm() = ConversationManager.queryCallLogs(MainRealmHolder.obtainMainRealm(), person, true)

    private fun openRelationDetails(view: View) {
        JTRelationDetailsSupportFragment.start(this, person)
    }

    override fun onBackPressedSupport(): Boolean {
        // Analytics fire only for uids with this prefix; other accounts just fall through to the
        // default back handling.
        if (person.uid.startsWith("9999~")) {
            DiscountTracker.trackPublicAccountAction(person.uid, "quit")
        }
        return super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null state means a fresh creation, so the page event is not sent again after
        // configuration changes or process restore.
        if (savedInstanceState == null) {
            if (person.uid.startsWith("9999~")) {
                DiscountTracker.trackPublicAccountPage(person.uid)
            }
        }
    }

    override fun getSupportHideSoftInput(): Boolean = false

    override fun onDestroyView() {
        // Runs before super so the query stops pushing updates into an adapter whose RecyclerView
        // is being torn down; onViewCreatedSupport adds a new listener each time.
        realm.removeAllChangeListeners()
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        ChatSupportFragment.clearCurrentUid()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        ChatSupportFragment.selectUid(person.uid)
        // Runs on every visibility change, not only the first, so messages arriving while hidden
        // are reset when the user returns.
        ImChatManager.resetReadStates(MainRealmHolder.obtainMainRealm(), person.uid)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        val recyclerView = binding.recyclerView
        OverscrollTranslation.applyVerticalTranslation(recyclerView)

        binding.toolbar.title = JTNameTextView.personName(view.context, person, 20f)
        binding.toolbar.setOnClickListener { v -> openRelationDetails(v) }

        // The adapter must be bound to the RecyclerView before the change listener is registered,
        // so the first notification has a target.
        val adapter = JTChatsListAdapter(realm, false, false)
        adapter.attachListener(this)
        adapter.bindToRecyclerView(binding.recyclerView)
        realm.addChangeListener(RealmAdapterListener(adapter))
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    companion object {
        fun createArgs(person: Person) = bundleOf("arg_person" to person)

        fun newInstance(person: Person): ChatPublicAccountFragment {
            val fragment = ChatPublicAccountFragment()
            // Arguments come from ChatSupportFragment.newArgs rather than createArgs, and the same
            // bundle is also passed to putNewBundle.
            val args = ChatSupportFragment.newArgs(person)
            fragment.arguments = args
            fragment.putNewBundle(args)
            return fragment
        }
    }

    override fun getClassName() = "JTChatPublicAccountSupportFragment"

    override fun getTrackFrom(): String = ""
}
