/*
 * Lists who liked one moment, after launch opens it with the moment's id as an argument. When the
 * view is created, the moment is read from the main Realm, its likes are snapshotted and, in kids
 * mode, narrowed. The adapter then shows each like's avatar, name and emoji, and the toolbar title
 * carries the row count. Tapping your own like calls MomentRemote.likeMoment with false and
 * removes the row once that emits. Tapping anyone else's like opens their relation details.
 */
package com.zenrimex.cyvabex.moment.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.model.Person
import app.media3.MomentUser as MomentLike
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R
import com.cyvabex.databinding.MomentLikedSupportFragmentBinding
import com.trello.rxlifecycle4.android.FragmentEvent

import app.util2.StoreChannel

import app.message.MainRealmHolder

import io.reactivex.rxjava3.core.Observable

import app.moment.MomentManager
import app.moment.MomentRemote
import app.moment.isSelfLike
import app.moment.likeEmojiOrHeart
import app.moment.likeUserName

import app.binding2.ViewBindingDelegate

class MomentLikedSupportFragment : BaseLayoutFragment2(R.layout.moment_liked_support_fragment), BaseQuickAdapter.OnItemClickListener {

    private val binding: MomentLikedSupportFragmentBinding by ViewBindingDelegate()
    /**
     * A required argument set by launch; the !! throws if the fragment is built without it.
     */
    private val momentId by lazy { requireArguments().getString(ARG_ID)!! }

    override fun getSupportToolbar(): Toolbar = binding.toolbar

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // findMoment may return null, and then movies is null and the list starts empty.
        val moment = MomentManager.findMoment(MainRealmHolder.obtainMainRealm(), momentId)
        // In kids mode only the own like and likes from friends are listed
        val movies = moment?.movies?.createSnapshot()?.let {
            // For example, likes from self, a friend and a stranger give two rows in kids mode and
            // three otherwise. The isNotEmpty check only skips filtering an empty snapshot.
            if (StoreChannel.isKidsMode() && it.isNotEmpty()) {
                it.filter { like -> like.isSelfLike || like.friend?.isFriend == true }
            } else {
                it
            }
        }?.toMutableList()
        // The list must be mutable because onItemClick removes rows from adapter.data.
        val adapter = LikedListAdapter(movies)
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
        // The count comes after filtering, so three visible likes give the liked string followed
        // by " (3)".
        binding.toolbar.title = getString(R.string.moment_liked) + " (${adapter.itemCount})"
    }

    override fun getClassName(): String = "MomentLikedSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = "momentLiked"

    @SuppressLint("CheckResult")
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item: MomentLike = adapter.getItem(position) as MomentLike
        // Only the user's own like can be withdrawn from here.
        if (item.isSelfLike) {
            // The moment is looked up again, and if it is gone the tap does nothing.
            MomentManager.findMoment(MainRealmHolder.obtainMainRealm(), momentId)?.also {
                // The row and title change only after the request emits. Errors end the stream
                // with no UI change, and the subscription is dropped at DESTROY_VIEW so the
                // binding is not touched afterwards.
                MomentRemote.likeMoment(it, false, "").doOnNext {
                    adapter.data.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    binding.toolbar.title = getString(R.string.moment_liked) + " (${adapter.data.size})"
                }.onErrorResumeWith(Observable.empty()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
            }
        } else {
            // The like entry is turned into a Person through fromGroupMember and tagged as coming
            // from moments.
            JTRelationDetailsSupportFragment.launch(this, Person.fromGroupMember(item).putUserInfoAddFrom("moments"))
        }
    }

    /**
     * BaseQuickAdapter accepts null data and then starts with an empty list.
     */
    class LikedListAdapter(data: MutableList<MomentLike>?) :
        BaseQuickAdapter<MomentLike, BaseViewHolder>(R.layout.moment_liked_item, data) {

        /**
         * The visibility of trans_start depends on whether the row is the user's own like.
         */
        override fun convert(helper: BaseViewHolder, item: MomentLike) {
            helper.getView<AvatarView>(R.id.avatar).setPreview(item)
            helper.setText(R.id.name, item.likeUserName)
                    .setText(R.id.emoji, item.likeEmojiOrHeart)
                    .setGone(R.id.trans_start, item.isSelfLike)
        }

    }

    companion object {
        private const val ARG_ID = "arg_id"

        /**
         * The id travels in the fragment's arguments so that momentId can read it lazily after
         * recreation.
         */
        fun launch(fragment: FragmentNavigator, momentId: String) {
            MomentLikedSupportFragment().apply {
                arguments = bundleOf(ARG_ID to momentId)
            }.also {
                fragment.start(it)
            }
        }

        /** The same opening, under the name the moment detail page calls. */
        fun start(fragment: FragmentNavigator, momentId: String) = launch(fragment, momentId)
    }
}
