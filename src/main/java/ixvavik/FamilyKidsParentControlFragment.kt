package ixvavik

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.im.JTChatsListAdapter
import com.zenrimex.cyvabex.view.VectorCompatTextView
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.databinding.BaseTextViewBinding
import com.cyvabex.databinding.FragmentSupportChatPublicAccountBinding
import app.group2.getMemberDisplayName
import ids.IconRes
import ids.LayoutIds
import ids.StringIdConstants
import recyclerview.insets.OverscrollTranslation
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import app.binding2.ViewBindingDelegate

class FamilyKidsParentControlFragment : BaseLayoutFragment2(LayoutIds.fragmentSupportChatPublicAccount) {

    private val bindingDelegate = ViewBindingDelegate<FragmentSupportChatPublicAccountBinding>()
    private val binding: FragmentSupportChatPublicAccountBinding by bindingDelegate
    private lateinit var callLogs: RealmResults<CallLog>

    /**
     * The adapter is read from the RecyclerView on each use, so this must not be touched before
     * the adapter is bound.
     */
    private val callLogListener: CallLogChangeListener
        get() {
            val adapter = binding.recyclerView.adapter as JTChatsListAdapter
            return CallLogChangeListener(adapter)
        }

    private lateinit var uid: String

    override fun getClassName(): String = "JTFamilyKidsParentControlSupportFragment"

    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)

        val newArgs = args ?: return
        val newUid = newArgs.getString("key_uid") ?: return

        // A repeated bundle for the same child keeps the current query, adapter data and listener.
        if (newUid == this.uid) return
        this.uid = newUid

        binding.toolbar.title = newArgs.getString("key_displayName")
        callLogs.removeAllChangeListeners()

        callLogs = JTKidsParentControlManager.queryKidsParentControlLogs(MainRealmHolder.obtainMainRealm(), uid)
        val adapter = binding.recyclerView.adapter as JTChatsListAdapter
        adapter.setNewData(callLogs)
        callLogs.addChangeListener(callLogListener)
        // As on becoming visible, mark this child as current and clear its unread count.
        JTKidsParentControlManager.currentUid = uid
        JTKidsParentControlManager.clearUnreadCount(uid)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Repeated on every return to view, so logs that arrived while hidden are not left counted
        // as unread.
        JTKidsParentControlManager.currentUid = uid
        JTKidsParentControlManager.clearUnreadCount(uid)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        JTKidsParentControlManager.currentUid = null
    }

    override fun onDestroyView() {
        callLogs.removeAllChangeListeners()
        binding.recyclerView.adapter = null

        super.onDestroyView()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // Throws if created without "key_uid"; newInstance always sets it.
        uid = requireArguments().getString("key_uid")!!
        binding.toolbar.title = requireArguments().getString("key_displayName")
        val recycleyView  = binding.recyclerView
        OverscrollTranslation.applyVerticalTranslation(recycleyView)


        callLogs = JTKidsParentControlManager.queryKidsParentControlLogs(MainRealmHolder.obtainMainRealm(), uid)
        val adapter = JTChatsListAdapter(callLogs, false, true)
        adapter.attachListener(this)
        // The adapter must be bound before the listener is attached, because the listener reads
        // it from the RecyclerView.
        adapter.bindToRecyclerView(binding.recyclerView)
        callLogs.addChangeListener(callLogListener)
    }

    override fun getSupportToolbar(): MaterialToolbar? = binding.toolbar

    override fun getSupportHideSoftInput(): Boolean = false

    private fun createEmptyView(): View {
        val emptyView = DataBindingUtil.inflate<BaseTextViewBinding>(layoutInflater, LayoutIds.baseTextView, null, false).root as VectorCompatTextView
        emptyView.setText(StringIdConstants.emptyText)
        emptyView.setDrawableTop(ContextCompat.getDrawable(this.requireContext(), IconRes.emptyIcon))
        return emptyView
    }

    override fun getTrackFrom(): String = ""

    private inner class CallLogChangeListener(

            private val listAdapter: JTChatsListAdapter
    ) : RealmAdapterListener(listAdapter) {

        override fun applyChangeSet(list: RealmResults<*>, changeSet: OrderedCollectionChangeSet) {
            super.applyChangeSet(list, changeSet)

            // The initial change set gets only the base handling. Row refreshes and scrolling
            // apply to later changes.
            if (changeSet.state != OrderedCollectionChangeSet.State.INITIAL) {

                // update
                for (change in changeSet.changeRanges) {
                    // Changed positions the adapter returns no item for are skipped.
                    if (listAdapter.getItem(change.startIndex) != null) {
                        listAdapter.notifyItemChanged(change.startIndex)
                    }
                }

                // insert
                if (changeSet.insertionRanges.isNotEmpty()) {
                    // Jump to new top rows only if the list is already at the top, so a scrolled
                    // reader keeps their place.
                    if ((binding.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                        binding.recyclerView.scrollToPosition(0)
                    }
                }
            }
        }

        override fun onItemCountChanged(itemCount: Int, isEmpty: Boolean) {
            // The empty view is built once; later drops to zero reuse it.
            if (itemCount == 0 && listAdapter.emptyViewCount == 0) {
                listAdapter.emptyView = createEmptyView()
            }
        }
    }

    companion object {

        fun newInstance(serverMember: ServerMember) = FamilyKidsParentControlFragment().apply {

            arguments = bundleOf("key_uid" to serverMember.uid, "key_displayName" to getMemberDisplayName(serverMember))
        }
    }
}
