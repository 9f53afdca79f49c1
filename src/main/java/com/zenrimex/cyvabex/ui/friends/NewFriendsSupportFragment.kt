/*
 * Shows the friend-request list from a live Realm query and lets the user accept a request, open
 * its details, or delete it through a long-press popup and a confirmation dialog. The lazily built
 * query result backs FriendRequestAdapter, and a change listener on it adds an empty view once the
 * count reaches zero. Each row reports its ACTION_DOWN point to this fragment, and the long-press
 * handler places its popup at that point. Rx chains end at DESTROY_VIEW, and onDestroyView removes
 * the Realm listeners, detaches the adapter and marks all requests read.
 */
package com.zenrimex.cyvabex.ui.friends

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import com.trello.rxlifecycle4.android.FragmentEvent
import app.friends2.AddFriendsSupportFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ROFriendRequest
import com.zenrimex.cyvabex.family.JTFamilyUtils
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportNewFriendsBinding
import app.databinding.ImageTextBinding2
import app.dialog2.ConfirmDialog
import app.dialog.MessageDialogFragment
import app.calllog.playback.FriendRequestHandler
import app.group2.FriendRequestManager
import app.group2.getDisplayMessage
import io.realm.RealmResults
import app.friend2.displayName
import account.NetworkTransformers
import popup.DropdownPopupObservable
import io.reactivex.rxjava3.core.Observable
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.analytics.events.FriendEvents
import app.util2.ActivityUtil
import util.TouchPoint
import util.setActionTouchEffect as addPressEffect
import app.binding2.ViewBindingDelegate

class NewFriendsSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_new_friends), BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemLongClickListener, View.OnTouchListener {

    private val binding: FragmentSupportNewFriendsBinding by ViewBindingDelegate()
    lateinit var friendRequestAdapter: FriendRequestAdapter
    /**
     * Holds the last ACTION_DOWN position on any row; it stays null until a row is touched, and a
     * long-press before that shows no popup.
     */
    private var lastTouchEvent: TouchPoint? = null
    /**
     * The same results instance outlives view recreation because of lazy, so onDestroyView must
     * remove its listeners or a recreated view would register a second one.
     */
    private val friendRequestList by lazy {
        FriendRequestManager.queryFriendRequestsDefault(MainRealmHolder.obtainMainRealm(), unreadIncluded = true)
    }

    override fun getClassName(): String = "NewFriendsSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = "newFriendsListActivity"

    private fun acceptFriendRequest(friendRequest: ROFriendRequest) {
        // Any failure in the network check or the accept call becomes false, so the progress
        // dialog shown on subscribe is still dismissed. Only a true result with from equal to
        // "Join Family" goes on to acceptJoinFamily; otherwise the chain emits false and stops.
        // Errors from the family step end the chain without a message.
        Observable.just(friendRequest).compose(NetworkTransformers.ensureNetwork())
                .flatMap { FriendRequestHandler.acceptFriendRequest(this@NewFriendsSupportFragment, it, trackFrom) }
                .onErrorReturnItem(false)
                .doOnNext { MessageDialogFragment.dismissFromFragment(this) }
                .flatMap {
                    if (it && friendRequest.requestInfo.from == "Join Family") {
                        JTFamilyUtils.acceptJoinFamily(this, Person.create(friendRequest.serverFriend))
                    } else {
                        Observable.just(false)
                    }
                }
                .onErrorResumeWith(Observable.empty())
                .doOnSubscribe { MessageDialogFragment.showInFragment(this) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        // Menu id 1, with its add icon always shown in the toolbar; a click logs "addFriends" and
        // opens the add-friends screen.
        val item = menu.add(0, 1, 0, R.string.add_friends).setIcon(R.drawable.ic_add)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        ActivityUtil.setOnMenuItemClick(this, item) {
            trackFromPath.let {
                FriendEvents.trackNewFriendsAction(it, "addFriends")
            }
            start(AddFriendsSupportFragment())
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    public override fun onDestroyView() {
        // Listeners are removed before the adapter is detached, so no Realm change reaches an
        // adapter that is no longer bound to the list.
        friendRequestList.removeAllChangeListeners()
        binding.list.adapter = null
        FriendRequestManager.markAllRequestsRead()
        super.onDestroyView()
    }

    override fun getSupportToolbar(): Toolbar = binding.toolbar

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // convert registers only content and accept as child views, so a content tap is treated as
        // a row tap and every other child click means accept.
        if (view.id == R.id.content) return onItemClick(adapter, view, position)
        // A position with no item, for example one past the data, is ignored.
        val friendRequest = adapter.getItem(position) as ROFriendRequest? ?: return
        trackFromPath.let { FriendEvents.trackNewFriendsAction(it, "accept") }
        acceptFriendRequest(friendRequest)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val friendRequest = adapter.getItem(position) as ROFriendRequest? ?: return
        trackFromPath.let { FriendEvents.trackNewFriendsAction(it, "friendRequestDetail") }
        // An unmanaged copy is passed, so the details screen does not hold a live object from this
        // fragment's query.
        JTRelationDetailsSupportFragment.start(this, MainRealmHolder.obtainMainRealm().copyFromRealm(friendRequest))
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        // Returns true on every path, so the long-press is consumed even when no popup appears.
        val friendRequest = adapter.getItem(position) as ROFriendRequest? ?: return true
        val touchPoint = lastTouchEvent ?: return true
        // The popup offers a single delete option. Picking it opens the confirm dialog, and only a
        // confirmed true deletes the request keyed by the sender's uid.
        val popup = DropdownPopupObservable(view, touchPoint.x, touchPoint.y, touchPoint.rawX, touchPoint.rawY, listOf(getString(R.string.delete)))
        popup.flatMap {
            ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.delete))
                .setConfirmText(getString(R.string.ok))
                .setCancelText(getString(R.string.cancel))
                .build()
                .observe()
        }
            .filter { it }
            .doOnNext { FriendRequestManager.deleteRequest(friendRequest.serverFriend.uid) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
        return true
    }

    // Remembers where the finger went down so the long-press popup can be anchored there.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            lastTouchEvent = TouchPoint(event.x, event.y, event.rawX, event.rawY)
        }
        // Returning false leaves the event to the normal click and long-click handling; this
        // method only records the point.
        return false
    }

    public override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        trackFromPath.let { FriendEvents.trackNewFriendsPage(it) }
        friendRequestAdapter = FriendRequestAdapter(friendRequestList).apply {
            onItemChildClickListener = this@NewFriendsSupportFragment
            onItemClickListener = this@NewFriendsSupportFragment
            onItemLongClickListener = this@NewFriendsSupportFragment
            bindToRecyclerView(binding.list)
        }
        friendRequestList.addChangeListener(object : RealmAdapterListener(friendRequestAdapter) {
            override fun onItemCountChanged(count: Int, initial: Boolean) {
                // The emptyViewCount check inflates the empty view once, instead of inflating a
                // new one every time the count drops to zero.
                if (count == 0 && friendRequestAdapter.emptyViewCount == 0) {
                    friendRequestAdapter.emptyView = createEmptyView()
                }
            }
        })
    }

    private fun createEmptyView(): View {
        // Inflated without a parent, so the adapter's empty-view container is free to attach it.
        val b = DataBindingUtil.inflate<ImageTextBinding2>(layoutInflater, R.layout.image_text2, null, false)
        return b.root
    }

    inner class FriendRequestAdapter(data: RealmResults<ROFriendRequest>)
        : BaseQuickAdapter<ROFriendRequest, BaseViewHolder>(R.layout.item_friend_request, data) {

        override fun convert(helper: BaseViewHolder, friendRequest: ROFriendRequest) {
            helper.getView<AvatarView>(R.id.avatar)
                    .setFriend(friendRequest.serverFriend)
            helper.getView<JTNameTextView>(R.id.name)
                    .apply {
                        text = friendRequest.serverFriend.displayName()
                        setStatusObject(friendRequest)
                    }
            // The unread mark shows only for unread requests from non-friends. Accept and status
            // are exclusive. A friend shows the "added" status. A non-friend whose request expired
            // shows "expired". Any other request shows only the accept button.
            helper.setGone(R.id.unread, !friendRequest.requestInfo.isRead && !friendRequest.serverFriend.isFriend)
                    .setText(R.id.accept, R.string.accept)
                    .setVisible(R.id.accept, !friendRequest.serverFriend.isFriend && !friendRequest.isExpired)
                    .setText(R.id.status, if (friendRequest.serverFriend.isFriend) R.string.added else R.string.expired)
                    .setVisible(R.id.status, friendRequest.serverFriend.isFriend || friendRequest.isExpired)
                    .setText(R.id.message, friendRequest.requestInfo.getDisplayMessage(mContext))
                    .addOnClickListener(R.id.content)
                    .addOnClickListener(R.id.accept)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Fixed view types such as the empty view do not use the row layout, so they get no
            // touch listener and no accept-button lookup.
            if (!isFixedViewType(viewType)) {
                holder.itemView.setOnTouchListener(this@NewFriendsSupportFragment)
                // The press effect is attached once per holder here rather than in convert, so it
                // is not added again on every rebind.
                holder.getView<View>(R.id.accept).addPressEffect()
            }
            return holder
        }
    }

    companion object
}
