/*
 * Reads the moments once through MomentManager on the main realm and hands a copy of them to
 * MomentListAdapter, inside a RecyclerView added in code. On each realm change, the adapter's data
 * is replaced with a fresh copy. The results are kept in moments so that onDestroyView can detach
 * that listener. The timeline request runs on an io thread; its result and errors are dropped
 * here, and it ends when the view is destroyed.
 */
package com.zenrimex.cyvabex.moment.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.lifecycle.LifecycleEvent
import app.media3.MomentItem
import app.message.MainRealmHolder
import app.moment.MomentManager
import app.moment.MomentRemote
import com.cyvabex.R
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.RealmResults

/**
 * The moments timeline: the user's own and the friends' moments from the database, newest first,
 * kept in step with the database and refreshed from the server's timeline when the page opens.
 */
class MomentListSupportFragment : BaseLayoutFragment2(R.layout.moment_list_support_fragment) {

    private var moments: RealmResults<MomentItem>? = null

    override fun getSupportToolbar(): Toolbar? = null
    override fun getTrackFrom(): String = "momentList"
    override fun getClassName(): String = "MomentListSupportFragment"
    override fun getSupportHideSoftInput(): Boolean = false

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val results = MomentManager.findFriendMomentLogs(MainRealmHolder.obtainMainRealm())
        moments = results
        // Copied into an ArrayList, so the adapter holds a plain list rather than the live
        // results.
        val adapter = MomentListAdapter(ArrayList(results), requireContext(), emptyList(), null) {}
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        (view as ViewGroup).addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Each change swaps in a new copy, which redraws the whole list.
        results.addChangeListener { changed -> adapter.setNewData(ArrayList(changed)) }

        MomentRemote.getTimeline(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe({}, {})
    }

    override fun onDestroyView() {
        // Detached before the view goes, so no change reaches an adapter whose list is gone.
        moments?.removeAllChangeListeners()
        moments = null
        super.onDestroyView()
    }
}
