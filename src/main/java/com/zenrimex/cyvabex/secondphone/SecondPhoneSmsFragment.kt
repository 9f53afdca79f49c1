/*
 * Shows the second phone's SMS conversations as a live list. onViewCreated queries conversations
 * from the main Realm and binds them to an adapter. The adapter's header offers the second phone
 * and is hidden while one is active. A Realm change listener keeps the rows current and adds an
 * empty view the first time the list is empty. Row taps open the out-chat screen through the
 * parent SecondPhoneMainNavFragment, and avatar taps start a contact screen three fragments up.
 * Profile events from EventBus refresh the header's visibility. onViewCreated must run before
 * onDestroyView, which removes what it set up and reads the lateinit conversations.
 */
package com.zenrimex.cyvabex.secondphone

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.base.BaseLayoutFragment
import com.zenrimex.cyvabex.base.JTSupportFragment
import app.calllog2.CallLogManager2
import app.calllog2.SmsConversation as OutSMSConversation
import app.calllog2.SystemMessageSpans
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSecondPhoneSmsBinding
import com.cyvabex.databinding.JpresNavCallEmptyViewBinding
import com.cyvabex.databinding.SecondPhoneSmsHeaderBinding
import app.secondphone.ServerFriendNames
import app.system.DrawableFactory
import util.dpToPx
import util.setBadgeCount
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.vip.VipPurchaseHelper
import app.binding2.ViewBindingDelegate as FragmentBindingDelegate

class SecondPhoneSmsFragment : BaseLayoutFragment(R.layout.fragment_second_phone_sms),
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Live Realm query results that back the adapter and that the change listener watches.
     */
    private lateinit var conversations: RealmResults<OutSMSConversation>
    private lateinit var adapter: SmsConversationAdapter

    private val binding: FragmentSecondPhoneSmsBinding by FragmentBindingDelegate()

    /**
     * Detaches Realm listeners and the EventBus subscription before the view goes, so neither
     * keeps updating an adapter whose RecyclerView is destroyed.
     */
    override fun onDestroyView() {
        conversations.removeAllChangeListeners()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun getTrackFrom(): String = "secondPhoneSms"

    /**
     * Only the avatar is registered as a child view, so this handles avatar taps. Each
     * requireParentFragment throws if a level is missing, and the top one must be a
     * JTSupportFragment. All four animations are zero, and the contact screen starts with request
     * code 1.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (requireParentFragment().requireParentFragment().requireParentFragment() as JTSupportFragment)
        .extraTransaction().setCustomAnimations(0, 0, 0, 0)
        .start(SecondPhoneContactFragment.newInstance(Person.create(adapter.getItem(position) as OutSMSConversation)), 1)

    }

    /**
     * Binds each conversation row to the live Realm results passed in.
     */
    class SmsConversationAdapter(data: RealmResults<OutSMSConversation>) :
        BaseQuickAdapter<OutSMSConversation, BaseViewHolder>(R.layout.item_second_phone_sms, data) {
        override fun convert(helper: BaseViewHolder, item: OutSMSConversation) {
            helper.getView<AvatarView>(R.id.avatar).setNotice(item)
            setBadgeCount(helper.getView<TextView>(R.id.unread_count), item.unreadCount)
            // setGone gets unreadCount > 0, so the badge stays visible only for a positive count.
            // The avatar click listener routes taps to onItemChildClick.
            helper.setText(
                R.id.name,
                ServerFriendNames.getFriendDisplayName(item)
            )
                .setGone(R.id.unread_count, item.unreadCount > 0)
                .setText(
                    R.id.time,
                    SystemMessageSpans.formatRelativeTime(
                        mContext,
                        item.timestamp,
                        false
                    )
                )
                .setText(R.id.content, item.content)
                .setTextColor(
                    R.id.content,
                    ContextCompat.getColor(mContext, R.color.sms_content)
                )
                .addOnClickListener(R.id.avatar)
        }

    }

    /**
     * A row tap builds out-chat arguments from the conversation tagged "JtSms", adds the tracking
     * path, and asks the parent SecondPhoneMainNavFragment to navigate. The parent must be of that
     * type, or the cast throws.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (parentFragment as SecondPhoneMainNavFragment).navigate(
            R.id.out_chat_nav,
            OutChatNavFragment.createArgs(Person.create(adapter.getItem(position) as OutSMSConversation), "JtSms").apply {
                putString(
                    "arg_def_from_path",
                    trackFromPath
                )
            }
        )
    }

    /**
     * Both subscriptions run on the main thread because they change view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        updateHeaderVisibility(event.mChangedProperties)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileRefreshedEvent(event: JTProfileManager.ServerRefreshEvent) {
        updateHeaderVisibility(event.mRefreshedProperties)
    }

    /**
     * Acts only when the changed or refreshed JSON contains "secondPhoneList". The header is child
     * 0 of the adapter's header layout, shown only while no second phone is active.
     */
    private fun updateHeaderVisibility(jsonObject: JSONObject) {
        if(jsonObject.has("secondPhoneList")) {
            adapter.headerLayout.getChildAt(0).visibility =
                if (VipPurchaseHelper.hasActiveSecondPhone()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Order matters: the EventBus registration here pairs with the unregister in onDestroyView,
     * and the adapter must exist before events can reach updateHeaderVisibility.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        conversations = CallLogManager2.querySmsConversations(MainRealmHolder.obtainMainRealm())
        adapter = SmsConversationAdapter(conversations)

        // The header is inflated without a parent, and its visibility starts from the current
        // second phone state.
        adapter.addHeaderView(DataBindingUtil.inflate<SecondPhoneSmsHeaderBinding>(layoutInflater, R.layout.second_phone_sms_header, null, false).also {
            it.textView.background = DrawableFactory.createRippleWithFill(requireContext(), dpToPx(20f), ContextCompat.getColor(requireContext(), R.color.header_background), ContextCompat.getColor(requireContext(), R.color.header_pressed))
            it.textView.setOnClickListener { v -> onNavHeaderClick(v)}
            it.root.visibility = if(VipPurchaseHelper.hasActiveSecondPhone()) View.GONE else View.VISIBLE
        }.root)
        // addHeaderView puts the root into the adapter's LinearLayout header, which is why the
        // cast to LinearLayout.LayoutParams holds. The margins take effect only once the params
        // are assigned back.
        val headerView = adapter.headerLayout.getChildAt(0)
        val lp = headerView.layoutParams as LinearLayout.LayoutParams
        lp.leftMargin = requireContext().resources.getDimensionPixelSize(R.dimen.horizontal_margin)
        lp.rightMargin = requireContext().resources.getDimensionPixelSize(R.dimen.horizontal_margin)
        lp.topMargin = dpToPx(8f)
        lp.bottomMargin = dpToPx(16f)
        headerView.layoutParams = lp
        // Keeps the header visible even while the empty view is shown.
        adapter.setHeaderAndEmpty(true)
        adapter.bindToRecyclerView(binding.recyclerView)
        adapter.onItemClickListener = this
        adapter.onItemChildClickListener = this
        // Every change in the Realm results reaches the adapter through this listener.
        conversations.addChangeListener(object : RealmAdapterListener(adapter, 1){
            override fun onItemCountChanged(itemCount: Int, initial: Boolean) {
                // The empty view is only created once the list first becomes empty
                if (itemCount == 0 && this@SecondPhoneSmsFragment.adapter.emptyView == null) {
                    // Later empty states reuse this view, because the null check skips inflating
                    // again.
                    this@SecondPhoneSmsFragment.adapter.emptyView = createEmptyView()
                }
            }
        })
    }

    /**
     * A header tap opens the header screen with the SMS tab index to come back to and the tracking
     * path.
     */
    private fun onNavHeaderClick(v: View?) {
        (parentFragment as SecondPhoneMainNavFragment).navigate(R.id.second_phone_header_nav,
                bundleOf(
                    "arg_back_to_tab"
                        to SecondPhoneMainNavFragment.smsTabIndex(),
                    "arg_def_from_path"
                        to trackFromPath
                )
            )
    }

    /**
     * Inflated without a parent; the adapter attaches it when it becomes the empty view.
     */
    private fun createEmptyView(): View {
        val binding = DataBindingUtil.inflate<JpresNavCallEmptyViewBinding>(layoutInflater, R.layout.jpres_nav_call_empty_view, null, false)
        return binding.root
    }
}
