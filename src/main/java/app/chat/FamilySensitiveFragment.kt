package app.chat

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import app.calllog2.SensitivityControlManager
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.im.JTChatsListAdapter
import com.zenrimex.cyvabex.view.VectorCompatTextView
import app.databinding.BaseTextViewBinding
import com.cyvabex.databinding.FragmentSupportChatPublicAccountBinding
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import app.group2.getMemberDisplayName
import recyclerview.insets.OverscrollTranslation
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import res.R
import app.binding2.ViewBindingDelegate as FragmentBindingDelegate

class FamilySensitiveFragment : BaseLayoutFragment2(R.layout.fragment_support_chat_public_account) {
    private val binding: FragmentSupportChatPublicAccountBinding by FragmentBindingDelegate()
    private lateinit var uid: String
    private lateinit var callLogs: RealmResults<CallLog>

    /**
     * Lazy because the adapter only exists after onViewCreatedSupport binds it; the same observer
     * is reused when onNewBundle switches uid.
     */
    private val adapterHolder by lazy {
        CallLogChangeObserver(binding.recyclerView.adapter as JTChatsListAdapter, this)
    }

    override fun getClassName() = "JTFamilySensitiveSupportFragment"

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    public override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getTrackFrom(): String {
        return "sensitive"
    }

    /**
     * Listeners go first so no late change reaches an adapter that has been detached.
     */
    override fun onDestroyView() {
        callLogs.removeAllChangeListeners()
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * A bundle for the current uid is ignored; a new uid replaces the query, the adapter data and
     * the listener target.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        val u = args?.getString("key_uid") ?: return
        if (u == uid) {
            return
        }
        uid = u
        binding.toolbar.title = args.getString("key_displayName")
        // The old results must drop the listener before being replaced, or they would keep driving
        // the adapter.
        callLogs.removeAllChangeListeners()
        callLogs = SensitivityControlManager.querySensitiveLogs(MainRealmHolder.obtainMainRealm(), uid)
        (binding.recyclerView.adapter as JTChatsListAdapter).setNewData(callLogs)
        callLogs.addChangeListener(adapterHolder)
        SensitivityControlManager.currentUid = uid
        SensitivityControlManager.clearUnreadCount(uid)
    }

    /**
     * currentUid is set only while this screen is visible.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        SensitivityControlManager.currentUid = null
    }

    /**
     * Coming back into view marks this uid current again and clears any unread count gathered
     * meanwhile.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        SensitivityControlManager.currentUid = uid
        SensitivityControlManager.clearUnreadCount(uid)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // key_uid is required here; newInstance always sets it, and a missing value throws.
        uid = requireArguments().getString("key_uid")!!
        binding.toolbar.title = requireArguments().getString("key_displayName")
        OverscrollTranslation.applyVerticalTranslation(binding.recyclerView)
        callLogs = SensitivityControlManager.querySensitiveLogs(MainRealmHolder.obtainMainRealm(), uid)
        JTChatsListAdapter(callLogs, false, true).apply {
            attachListener(this@FamilySensitiveFragment)
        }.bindToRecyclerView(binding.recyclerView)
        callLogs.addChangeListener(adapterHolder)
    }

    class CallLogChangeObserver(private val chatsAdapter: JTChatsListAdapter,
                                private val fragment: FamilySensitiveFragment)
        : RealmAdapterListener(chatsAdapter) {
        override fun applyChangeSet(objects: RealmResults<*>, changeSet: OrderedCollectionChangeSet) {
            super.applyChangeSet(objects, changeSet)
            // The initial load is left entirely to the base listener.
            if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
                return
            }
            // Update changed state.
            val changeRanges = changeSet.changeRanges
            // Only the first index of each changed range is refreshed, and positions with no
            // adapter item are skipped.
            for (i in changeRanges.indices.reversed()) {
                changeRanges[i].startIndex.let { index ->
                    if (chatsAdapter.getItem(index) != null) {
                        chatsAdapter.notifyItemChanged(index)
                    }
                }
            }
            // Keep the list pinned to the top when new items arrive while it is scrolled to the top.
            if (changeSet.insertionRanges.isNotEmpty()
                    && (fragment.binding.recyclerView.layoutManager as LinearLayoutManager)
                            .findFirstVisibleItemPosition() == 0) {
                fragment.binding.recyclerView.scrollToPosition(0)
            }
        }

        override fun onItemCountChanged(itemCount: Int, changeDeleted: Boolean) {
            // The empty view is attached once and reused when the list empties again.
            if (itemCount == 0 && chatsAdapter.emptyViewCount == 0) {
                chatsAdapter.setEmptyView(fragment.createEmptyView())
            }
        }
    }

    private fun createEmptyView(): View {
        return (DataBindingUtil.inflate<BaseTextViewBinding>(layoutInflater, R.layout.base_text_view, null, false)
                .root as VectorCompatTextView).apply {
            setText(R.string.sensitive_empty)
            setDrawableTop(ContextCompat.getDrawable(requireContext(), R.drawable.empty_icon))
        }
    }

    companion object {
        /**
         * The display name is resolved once here and becomes the toolbar title.
         */
        fun newInstance(serverMember: ServerMember): FamilySensitiveFragment {
            val args = bundleOf(
                    "key_uid" to serverMember.uid,
                    "key_displayName" to getMemberDisplayName(serverMember)
            )
            return FamilySensitiveFragment().apply {
                arguments = args
            }
        }
    }
}
