package app.calls

import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.message.MainRealmHolder
import app.util2.NavigationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.TabSupportFragment
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.model.Person
import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

/**
 * The calls tab: the call log, newest first. A tap opens the chat with the other party, where a
 * call is one tap away. Leaving the tab marks the calls read (HomePrimarySupportFragment).
 */
class TabCallsSupportFragment : TabSupportFragment<CallLog>() {

    private var calls: RealmResults<CallLog>? = null
    private val listener = RealmChangeListener<RealmResults<CallLog>> { adapter.setNewData(it) }
    private val adapter = CallAdapter()

    override fun getLayoutId() = R.layout.refresh_list

    /**
     * The calls tab is the one with the contactsTab id: the home screen badges missed calls there.
     */
    override fun getTab() = MainSupportActivity.tabContacts

    override fun getTitleText(): String = getString(R.string.call)

    override fun getClassName() = "TabCallsSupportFragment"

    override fun getTrackFrom() = "calls"

    override fun getAdShowEventType() = 5

    override fun getAdBackEventType() = 6

    override fun getAdCloseEventType() = 7

    override fun getAdReplacedEventType() = 8

    override fun getSupportToolbar(): Toolbar? = view?.findViewById(R.id.toolbar)

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        getSupportToolbar()!!.inflateMenu(R.menu.tab_home)
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        getSupportToolbar()?.title = getTitleText()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(list)
        calls = MainRealmHolder.obtainMainRealm().where(CallLog::class.java)
            .sort("timestamp", Sort.DESCENDING)
            .findAll().also {
                adapter.setNewData(it)
                it.addChangeListener(listener)
            }
    }

    override fun onDestroyView() {
        calls?.removeChangeListener(listener)
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val call = adapter.getItem(position) as CallLog? ?: return
        NavigationUtils.openChat(requireContext(), Person.fromCallLog(call))
    }

    /**
     * A row: the other party, and the call's time.
     */
    class CallAdapter : BaseQuickAdapter<CallLog, BaseViewHolder>(android.R.layout.simple_list_item_2, null) {
        override fun convert(helper: BaseViewHolder, item: CallLog) {
            helper.setText(android.R.id.text1, item.name ?: item.displayName)
            helper.setText(android.R.id.text2, DateUtils.getRelativeTimeSpanString(item.timestamp))
        }
    }
}
