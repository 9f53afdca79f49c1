package app.calllog

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.im.JTChatsListAdapter
import com.zenrimex.cyvabex.view.VectorCompatTextView
import app.databinding.BaseTextViewBinding
import com.cyvabex.databinding.FragmentSupportChatPublicAccountBinding
import app.analytics.events.KidsFriendTracker
import app.calllog2.KidsFriendControlManager
import app.binding2.ViewBindingDelegate
import app.group2.getMemberDisplayName
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import ids.BrIds
import ids.IconRes
import ids.StringIdConstants
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import recyclerview.insets.OverscrollTranslation

class CallLogFragment : BaseLayoutFragment2(BrIds.fragmentSupportChatPublicAccount) {
    companion object {
        /**
         * These keys must match the ones read in onViewCreatedSupport and onNewBundle.
         */
        fun newInstance(serverMember: ServerMember): CallLogFragment {
            val args = bundleOf("key_uid" to serverMember.uid, "key_displayName" to getMemberDisplayName(serverMember))
            val fragment = CallLogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val binding: FragmentSupportChatPublicAccountBinding by ViewBindingDelegate()

    /**
     * Created in onViewCreatedSupport, after bindToRecyclerView, so each view gets an observer
     * for its own adapter.
     */
    private lateinit var callLogObserver: CallLogObserver

    private lateinit var uid: String
    lateinit var callLogs: RealmResults<CallLog>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KidsFriendTracker.trackShow()
    }

    override fun onDestroyView() {
        // Listeners are removed first, so later Realm changes no longer reach the adapter being
        // dropped.
        callLogs.removeAllChangeListeners()
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        if (args != null) {
            val u = args.getString("key_uid")
            if (u != null) {
                // Reopening the same uid reloads nothing and leaves the unread count untouched.
                if (u == uid) {
                    return
                }
                uid = u

                binding.toolbar.title = args.getString("key_displayName")

                // The old query's listener must go before replacing callLogs. Otherwise it would
                // keep pushing changes into the shared adapter.
                callLogs.removeAllChangeListeners()

                val kidsFriendControlManager = KidsFriendControlManager
                callLogs = kidsFriendControlManager.queryKidsLogs(MainRealmHolder.obtainMainRealm(), uid)
                val adapter = binding.recyclerView.adapter as JTChatsListAdapter
                adapter.setNewData(callLogs)
                callLogs.addChangeListener(callLogObserver)

                // currentUid marks the friend on screen. It is cleared in onSupportInvisible and
                // set again in onSupportVisible.
                kidsFriendControlManager.currentUid = uid
                kidsFriendControlManager.clearKidsUnreadCount(uid)
            }
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        KidsFriendControlManager.currentUid = null
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val kidsFriendControlManager = KidsFriendControlManager
        kidsFriendControlManager.currentUid = uid
        kidsFriendControlManager.clearKidsUnreadCount(uid)
    }

    override fun getClassName(): String = "JTFamilyKidsFriendControlSupportFragment"
    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = ""

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // key_uid is required; a missing value throws here.
        uid = requireArguments().getString("key_uid")!!
        binding.toolbar.title = requireArguments().getString("key_displayName")
        OverscrollTranslation.applyVerticalTranslation(binding.recyclerView)
        val kidsFriendControlManager = KidsFriendControlManager
        callLogs = kidsFriendControlManager.queryKidsLogs(MainRealmHolder.obtainMainRealm(), uid)
        val adapter = JTChatsListAdapter(callLogs, false, true)
        adapter.attachListener(this)
        adapter.bindToRecyclerView(binding.recyclerView)
        callLogObserver = CallLogObserver(adapter, this)
        callLogs.addChangeListener(callLogObserver)
    }

    private fun createEmptyView(): View {
        val vgv = DataBindingUtil.inflate<BaseTextViewBinding>(layoutInflater, BrIds.baseTextView, null, false).root as VectorCompatTextView
        vgv.setText(StringIdConstants.noCallLogs)
        vgv.setDrawableTop(ContextCompat.getDrawable(requireContext(), IconRes.emptyCallLogs))
        return vgv
    }

    class CallLogObserver(private val listAdapter: JTChatsListAdapter, private val fragment: CallLogFragment) : RealmAdapterListener(listAdapter) {

        override fun applyChangeSet(t: RealmResults<*>, changeSet: OrderedCollectionChangeSet) {
            super.applyChangeSet(t, changeSet)
            // The initial load is left to the base class.
            if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) return
            for (range in changeSet.changeRanges.reversed()) {
                // Only the first row of each changed range is refreshed, and only if the adapter
                // holds an item there.
                if (listAdapter.getItem(range.startIndex) != null) {
                    listAdapter.notifyItemChanged(range.startIndex)
                }
            }

            // Insertion ranges are assumed non-null for non-initial change sets.
            val ins = changeSet.insertionRanges!!
            if (ins.isNotEmpty()) {
                val lm = fragment.binding.recyclerView.layoutManager as LinearLayoutManager
                // New entries keep the list at the top only when the first row is visible. A user
                // scrolled further down stays put.
                if (lm.findFirstVisibleItemPosition() == 0) {
                    fragment.binding.recyclerView.scrollToPosition(0)
                }
            }
        }

        override fun onItemCountChanged(itemCount: Int, isEmpty: Boolean) {
            // The empty view is installed once, when the list is empty and none is set yet.
            if (itemCount == 0 && listAdapter.emptyViewCount == 0) {
                listAdapter.setEmptyView(fragment.createEmptyView())
            }
        }
    }
}
