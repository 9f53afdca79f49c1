/*
 * Shows the main Realm's groups in a pull-to-refresh list with a header row, a toolbar search box
 * and a create-group action. The Realm results in groupList feed the adapter directly.
 * changeListener keeps the adapter and its empty view in step with later Realm changes, and each
 * search swaps in a new filtered result set and moves the listener onto it. Tapping a row opens
 * the details screen for that group, and each time the fragment becomes visible a one-time share
 * prompt may appear.
 */
package com.zenrimex.cyvabex.ui.group

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Menu
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.VipBadgeSpan
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportGroupListBinding
import app.databinding.LottieBinding2
import app.databinding.TextBinding3
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.group.GroupTasks
import app.lifecycle.LifecycleEvent
import app.calllog2.CallLogQueries
import app.group2.GroupSync
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import app.dialog2.DialogLauncher
import app.config3.Description
import app.config3.Notice
import app.util2.ActivityUtil
import app.util2.DrawableUtils
import app.util2.setupSearchView
import account.store.AppSettings
import io.realm.Case
import io.realm.RealmResults
import java.util.regex.Pattern

/**
 * Acts as its own search listener and item click listener, so the search view wired in
 * onCreateOptionsMenuSupport and the adapter set up in onViewCreatedSupport call back into
 * onQueryTextChange and onItemClick here.
 */
class GroupListSupportFragment : BaseLayoutFragment2(R.layout.refresh_list), SearchView.OnQueryTextListener, BaseQuickAdapter.OnItemClickListener {

    private val binding: FragmentSupportGroupListBinding by ViewBindingDelegate()

    /**
     * Live Realm results shown by the adapter. They are set in onViewCreatedSupport, so any method
     * that reads them before then throws, and they are replaced on each new search text.
     */
    private lateinit var groupList: RealmResults<ServerGroup>
    /**
     * Created once in onViewCreatedSupport and then moved between result sets; it has to stay
     * attached to the same results the adapter is showing.
     */
    private lateinit var changeListener: RealmAdapterListener
    private lateinit var adapter: GroupListAdapter

    /**
     * Both empty views are inflated lazily by getEmptyView and then reused, so each layout is
     * inflated at most once per fragment instance.
     */
    private var emptyView: View? = null
    private var searchEmptyView: View? = null
    /**
     * Last search text handled. It stays null until the first query change, and getEmptyView
     * treats null the same as empty text.
     */
    private var query: String? = null

    override fun getSupportToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        binding.toolbar.inflateMenu(R.menu.group_list)
        menu.findItem(R.id.search).setupSearchView(requireContext(), this, R.string.search_groups, binding.toolbar)
        ActivityUtil.setupCreateAction(this, menu.findItem(R.id.create_group)) {
            UiGroupHelper.startCreate(this, null)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    /**
     * Detaches every listener from the current results, so Realm changes no longer reach the
     * adapter once the view is gone.
     */
    override fun onDestroyView() {
        groupList.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun getSupportHideSoftInput(): Boolean = false

    /**
     * The position comes from the adapter, so getItem returns that row's group, which is wrapped
     * as a Person for the details screen.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val person = Person.create(adapter.getItem(position) as ServerGroup)
        JTRelationDetailsSupportFragment.openDetails(this@GroupListSupportFragment, person)
    }

    override fun onQueryTextSubmit(query: String): Boolean = false

    override fun onQueryTextChange(newText: String): Boolean {
        // Skips the requery when the text is unchanged, so repeated callbacks with the same text
        // leave the list and listener untouched.
        if (query == newText) return false
        query = newText
        val realm = MainRealmHolder.obtainMainRealm()
        // Matches groups whose name or sortKey contains the text anywhere, ignoring case. Typing
        // "ab" builds the pattern "*ab*", which matches a name such as "Lab team".
        val groups = GroupSync.findAllGroups(realm, false)
            .where()
            .like("name", "*" + newText + "*", Case.INSENSITIVE)
            .or()
            .like("sortKey", "*" + newText + "*", Case.INSENSITIVE)
            .findAll()
        // The listener comes off the old results before they are dropped, so changes to that set
        // can no longer update the adapter. It goes onto the new set only after setNewData has
        // loaded it.
        groupList.removeChangeListener(changeListener)
        groupList = groups
        adapter.setNewData(groupList)
        // The empty view is refreshed for the new data here, before the listener is attached to
        // it.
        updateEmptyView()
        groupList.addChangeListener(changeListener)
        return false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        checkAndShowPrompt()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val realm = MainRealmHolder.obtainMainRealm()
        val groups = GroupSync.findAllGroups(realm, true)
        groupList = groups
        adapter = GroupListAdapter(groups)
        val headerView = View.inflate(context, R.layout.group_list_head, null)
        adapter.addHeaderView(headerView)
        adapter.bindToRecyclerView(binding.recyclerView)
        adapter.onItemClickListener = this
        // On top of what RealmAdapterListener does with the adapter, every item count change also
        // refreshes the empty view.
        changeListener = object : RealmAdapterListener(adapter, 1) {
            override fun onItemCountChanged(count: Int, initial: Boolean) {
                updateEmptyView()
            }
        }
        groupList.addChangeListener(changeListener)
        val refreshLayout = binding.refreshLayout
        // doFinally hides the spinner whether the refresh completes, fails or is disposed when the
        // view is destroyed.
        refreshLayout.setOnRefreshListener {
            GroupTasks.refreshGroupVip(-1)
                .doFinally { refreshLayout.isRefreshing = false }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    override fun getClassName(): String = "GroupListSupportFragment"

    override fun getTrackFrom(): String {
        return "groups"
    }

    /**
     * Shows the share prompt at most once. The setting is checked first and marked before the
     * dialog is built, so the prompt is not offered again even if the user dismisses it.
     */
    private fun checkAndShowPrompt() {
        if (AppSettings.isShareDialogShownAfter10Messages()) {
            return
        }
        val realm = MainRealmHolder.obtainMainRealm()
        val count = CallLogQueries.countPlaceholderCalls(realm)
        // With 9 counted calls nothing happens and the check repeats on the next visibility. At 10
        // or more, the prompt is shown.
        if (count >= 10) {
            AppSettings.markShareDialogShownAfter10Messages()
            // Only a true confirm result passes the filter. It then launches a share dialog whose
            // message includes the profile id when one is set, and otherwise uses the text without
            // an id.
            ConfirmDialog.Builder(this)
                .setTitle(getString(R.string.share_title))
                .setConfirmText(getString(R.string.share))
                .setCancelText(getString(R.string.cancel))
                .build()
                .observe()
                .filter { it }
                .flatMap {
                    val id = JTProfileManager.getInstance().cyvabexId
                    val msg = if (!id.isNullOrEmpty()) {
                        getString(R.string.share_content, id)
                    } else {
                        getString(R.string.share_content_no_id)
                    }
                    DialogLauncher.Builder(this, getString(R.string.share), Notice.NoticeBuilder(2, Description.DescriptionBuilder(msg, Description.selfSubtitle()).build()).build())
                        .build()
                        .observeResult()
                        .compose(DialogLauncher.createTransformer(requireActivity()))
                }
                .subscribe()
        }
    }

    /**
     * Does nothing while the adapter has data. When the adapter is empty, it picks the view for
     * the current query and assigns it only if it differs from the one already set.
     */
    private fun updateEmptyView() {
        if (adapter.data.isEmpty()) {
            val view = getEmptyView()
            if (adapter.emptyView != view) {
                adapter.emptyView = view
            }
        }
    }

    private fun getEmptyView(): View? {
        // With no query text, the Lottie layout with the icon label is used, and with any text the
        // plain text layout is used. Each result is cached in its own field.
        return if (query.isNullOrEmpty()) {
            if (searchEmptyView != null) {
                searchEmptyView
            } else {
                val emptyBinding = DataBindingUtil.inflate<LottieBinding2>(layoutInflater, R.layout.lottie_binding2, null, false)
                val content = getString(R.string.text_empty_search_group)
                // Every "##" in the text is shown as the tinted VIP group icon
                emptyBinding.label.text =
                    SpannableStringBuilder(content).also {
                        val matcher = Pattern.compile("##").matcher(content)
                        while (matcher.find()) {
                            // For each match, a drawable is fetched, tinted with the app colour
                            // and given its intrinsic size as bounds. Its span then covers exactly
                            // the two characters of that match.
                            val drawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_vip_group)!!
                            DrawableUtils.tintDrawable(drawable, ContextCompat.getColor(requireContext(), R.color.app))
                            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                            it.setSpan(
                                VipBadgeSpan(drawable),
                                matcher.start(),
                                matcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                            )
                        }
                    }
                emptyBinding.root.also { searchEmptyView = it }
            }
        } else {
            if (emptyView != null) {
                emptyView
            } else {
                val binding = DataBindingUtil.inflate<TextBinding3>(
                    layoutInflater,
                    R.layout.text_binding3, null, false,
                )
                binding.root.also { emptyView = it }
            }
        }
    }

    /**
     * Binds each group row by setting the name text and passing the whole ServerGroup to the
     * avatar view.
     */
    private class GroupListAdapter(data: List<ServerGroup>) : BaseQuickAdapter<ServerGroup, BaseViewHolder>(R.layout.group_list_item, data) {
        override fun convert(helper: BaseViewHolder, item: ServerGroup) {
            helper.setText(R.id.name, item.name)
            helper.getView<AvatarView>(R.id.avatarView).setGroup(item)
        }
    }
}
