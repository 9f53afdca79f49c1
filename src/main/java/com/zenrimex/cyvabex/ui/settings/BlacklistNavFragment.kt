/*
 * Shows a live list of ServerFriend rows whose relationType is 16, read from the main Realm and
 * sorted by sortKey, and opens a relation details screen when a row is tapped. The async query
 * results are handed straight to the adapter as its data. A RealmAdapterListener on those results
 * refreshes the adapter as Realm fills in or updates them. That listener is removed when the view
 * is destroyed.
 */
package com.zenrimex.cyvabex.ui.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.base.JTSupportFragment
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.databinding.FragmentNavBlacklistBinding
import app.binding2.ViewBindingDelegate
import app.friend2.FriendNames
import io.realm.RealmResults
import io.realm.Sort
import res.R
import app.message.MainRealmHolder
import app.message.RealmAdapterListener

class BlacklistNavFragment : BaseNavFragment(R.layout.fragment_nav_blacklist), BaseQuickAdapter.OnItemClickListener {

    private val binding: FragmentNavBlacklistBinding by ViewBindingDelegate()
    private lateinit var blackList: RealmResults<ServerFriend>

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)

        // findAllAsync returns results right away but fills them in the background, so the list
        // starts empty; the change listener added below is what shows the rows once the query
        // finishes.
        blackList = MainRealmHolder.obtainMainRealm().where(ServerFriend::class.java).equalTo("relationType", 16).sort("sortKey", Sort.ASCENDING).findAllAsync()

        val adapter: BaseQuickAdapter<ServerFriend, BaseViewHolder> = BlackListAdapter(blackList)
        adapter.onItemClickListener = this
        adapter.emptyView = View.inflate(context, R.layout.layout_blacklist_empty, null)
        adapter.bindToRecyclerView(binding.recyclerView)
        // The listener is attached after binding, so every Realm update reaches an adapter that
        // already has its RecyclerView.
        blackList.addChangeListener(RealmAdapterListener(adapter))
    }

    override fun onDestroyView() {
        // This drops every listener on these results, so later Realm changes no longer reach the
        // adapter tied to the destroyed view.
        blackList.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
        // The fragment must sit two levels below a JTSupportFragment, or this cast throws. The
        // tapped row becomes a Person tagged "Unblock", with "blockList" as both its source page
        // and its previous page.
        JTRelationDetailsSupportFragment.startRelation(parentFragment?.parentFragment as JTSupportFragment, Person.fromServerFriend(adapter.getItem(position) as ServerFriend)
                .withFrom("Unblock").withFromPage(trackFrom).putUserInfoPreviousPage(trackFrom))
    }

    override fun getToolbar(): Toolbar? {
        return binding.toolbar
    }

    override fun getClassName() = "BlacklistNavFragment"

    override fun getTrackFrom() = "blockList"

    class BlackListAdapter(data: MutableList<ServerFriend>) : BaseQuickAdapter<ServerFriend, BaseViewHolder>(R.layout.item_blacklist, data) {
        /**
         * Each row gets the friend's avatar, display name and status object.
         */
        override fun convert(helper: BaseViewHolder, item: ServerFriend) {
            val avatarView = helper.getView<AvatarView>(R.id.avatar)
            avatarView.setFriend(item)
            val view = helper.getView<JTNameTextView>(R.id.tv_name)
            view.text = FriendNames.getDisplayName(item)
            view.setStatusObject(item)
        }
    }
}
