package com.zenrimex.cyvabex.secondphone

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calllog2.CallLogManager2
import app.calllog2.SystemMessageSpans
import app.message.MainRealmHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.model.Person
import io.realm.RealmResults
import io.realm.Sort

/**
 * The second phone's chat with one number, of one type: its calls ("MinCall") or its SMS
 * ("JtSms"), oldest first, each with its time. While it shows, currentType and currentUid name
 * it, so that the logs that arrive for it count as read.
 */
class OutChatNavFragment : BaseNavFragment(R.layout.fragment_nav_out_chat) {

    private val person by lazy {
        BundleCompat.getParcelable(requireArguments(), ARG_PERSON, Person::class.java)!!
    }

    private val type by lazy { requireArguments().getString(ARG_TYPE) }

    override fun getToolbar(): Toolbar? = null

    override fun getClassName(): String = "OutChatNavFragment"

    override fun getTrackFrom(): String = "outChat"

    private lateinit var logs: RealmResults<CallLog>

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        super.onViewReady(view, savedInstanceState)
        logs = MainRealmHolder.obtainMainRealm().where(CallLog::class.java)
            .equalTo("uid", person.uid)
            .equalTo("type", type)
            .sort("timestamp", Sort.ASCENDING)
            .findAll()
        val adapter = LogAdapter(logs)
        logs.addChangeListener { _ -> adapter.notifyDataSetChanged() }
        val list = RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        (view as ViewGroup).addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onDestroyView() {
        logs.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        currentType = type
        currentUid = person.uid
        if (type == "JtSms") {
            CallLogManager2.notifyUnreadSmsConversation(MainRealmHolder.obtainMainRealm(), person.uid)
        }
    }

    override fun onPause() {
        currentType = null
        currentUid = null
        super.onPause()
    }

    /** An SMS shows its text, a call its outcome; both show their time under it. */
    class LogAdapter(data: List<CallLog>) : BaseQuickAdapter<CallLog, BaseViewHolder>(android.R.layout.simple_list_item_2, data) {
        override fun convert(helper: BaseViewHolder, item: CallLog) {
            helper.setText(android.R.id.text1, if ("JtSms" == item.type) item.content else SystemMessageSpans.getCallLogDescription(mContext, item))
                .setText(android.R.id.text2, SystemMessageSpans.formatTime(mContext, item.timestamp, true))
        }
    }

    companion object {
        private const val ARG_PERSON = "arg_person"
        private const val ARG_TYPE = "arg_type"

        /** The type of the chat showing now, or null when none shows. */
        var currentType: String? = null
            private set

        /** The peer of the chat showing now, or null when none shows. */
        var currentUid: String? = null
            private set

        @JvmStatic
        fun createArguments(person: Person, type: String): Bundle = bundleOf(ARG_PERSON to person, ARG_TYPE to type)

        @JvmStatic
        fun createArgs(person: Person, type: String): Bundle = createArguments(person, type)
    }
}
