package com.zenrimex.cyvabex.ui.tab.discover

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.TabSupportFragment
import com.zenrimex.cyvabex.base.transactionWithAnimations
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.moment.db.MomentLog
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import account.EventBus
import app.config.ConfigManager
import app.discover.ListItem
import app.event.FlaggedInt
import app.event.IntPair
import app.friend2.FriendOps
import app.image.BaseRequestListener
import app.image.GlideHelper
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.moment.MomentManager
import app.databinding.BaseImageBinding
import app.analytics.events.PayTracker as TrackUtils
import app.vip.BenefitGuideLauncher
import app.vip.VipGate
import app.util2.AppPlatform
import app.util2.IntentUtils2
import app.util2.LiveLocationConfig
import app.util2.StoreChannel
import app.util2.setBadgeText
import org.json.JSONArray
import utils.LocationPermissionHelper
import org.json.JSONObject
import com.bumptech.glide.request.target.DrawableImageViewTarget
import io.reactivex.rxjava3.core.Observable

class TabDiscoverSupportFragment : TabSupportFragment<Any>() {
    private var interactCount: Int = 0
    private val recyclerView: RecyclerView
        get() = requireView().findViewById(R.id.recycler_view)
    // The current view's adapter; a new view gets its own on first use.
    private val adapter: DiscoverAdapter
        get() = recyclerView.adapter as DiscoverAdapter? ?: DiscoverAdapter(buildItems()).apply {
            onItemClickListener = this@TabDiscoverSupportFragment
            recyclerView.apply {
                itemAnimator = null
                layoutManager = LinearLayoutManager(requireContext())
                bindToRecyclerView(this)
            }
        }
    private lateinit var friendNewMomentLogList: io.realm.RealmResults<MomentLog>
    private lateinit var friendInteractMomentLogList: io.realm.RealmResults<MomentLog>

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_discover
    }

    override fun getTab(): Int {
        return MainSupportActivity.tabMe
    }

    override fun getAdCloseEventType(): Int {
        return 0
    }

    override fun getAdBackEventType(): Int {
        return 0
    }

    override fun getAdShowEventType(): Int {
        return 0
    }

    override fun getAdReplacedEventType(): Int {
        return 0
    }

    // Item types: 1 moments, 2 kids tube, 3 parent account, 4 live location
    private fun buildItems(): ArrayList<ListItem> {
        val items = ArrayList<ListItem>()
        if (StoreChannel.isKidsMode()) {
            items.add(ListItem(3, R.drawable.ic_fun_discover_parent, R.string.kids_parent_center, getString(R.string.kids_parent_control_function_hint)))
        }
        items.add(ListItem(1, R.drawable.ic_fun_discover_moments, R.string.moments, getString(R.string.moments_feature_description)))
        if (LiveLocationConfig.enableMarker) {
            items.add(ListItem(4, R.drawable.ic_fun_discover_marker, R.string.live_location, getString(R.string.live_location_feature_description)))
        }
        if (AppPlatform.isPlatformRestricted()) {
            items.add(ListItem(2, R.drawable.ic_fun_discover_tube, R.string.kids_tube, getString(R.string.kids_tube_feature_description)))
        }
        return items
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        getSupportToolbar()!!.inflateMenu(R.menu.menu_base)
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun getSupportToolbar(): Toolbar? {
        return requireView().findViewById(R.id.toolbar_default)
    }

    override fun onDestroyView() {
        friendNewMomentLogList.removeAllChangeListeners()
        friendInteractMomentLogList.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        (adapter.getItem(position) as ListItem?)?.let { item ->
            when (item.type) {
                // moments
                1 -> {
                    ProHelper.getInstance().clickMomentEntrance(this)
                }

                // live location
                4 -> {
                    val shouldAutoShare = StoreChannel.isKidsMode() && VipGate.isVip() &&
                            FriendOps.getParent(MainRealmHolder.obtainMainRealm(), false).isNotEmpty()
                    LocationPermissionHelper.request(this, false)
                        .doOnNext { onLiveLocationPermission(shouldAutoShare) }
                        .subscribe()
                }

                // kids tube
                2 -> {
                    ProHelper.getInstance()
                        .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.KidsTube)
                        .flatMap { requestKidsTube() }
                        .filter { isGranted -> isGranted }
                        .doOnNext { onKidsTubeResult() }
                        .subscribe()
                }

                // parent account
                3 -> {
                    ProHelper.getInstance()
                        .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.ParentAccount)
                        .flatMap { requestParentAccount() }
                        .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                }
            }
        }
    }

    private fun onLiveLocationPermission(shouldAutoShare: Boolean) {
        if (ProHelper.getInstance().requestLiveLocationPermission(
                (requireActivity() as MainSupportActivity).getHomeFragment(),
                3
            )
        ) {
            (requireActivity() as MainSupportActivity).getHomeFragment().transactionWithAnimations().start(JTLiveLocationSupportFragment().also {
                if (shouldAutoShare && StoreChannel.isKidsMode()) {
                    it.arguments = bundleOf("arg_kids_auto_share" to true)
                }
            })
        }
    }

    // Emits true when kids tube may be opened, showing the benefit guide if needed
    private fun requestKidsTube() = if (VipGate.hasKidsTubeAccess()) {
        Observable.just(true)
    } else {
        BenefitGuideLauncher(this)
            .launch(TrackUtils.formatFrom("kidsTube", "discover"))
            .map { it.resultCode == -1 }
    }

    private fun onKidsTubeResult() {
        BridgeWebViewActivity.startWithFrom(
            requireContext(),
            BaseWebViewActivity.getKidsTubeUrl() + "?from=${getTrackFrom()}",
            null, getClassName()
        )
    }

    private fun requestParentAccount() = ProHelper.getInstance()
        .requestParentAccount(childFragmentManager, "parentAccountAdd")

    override fun getClassName(): String {
        return "TabDiscoverSupportFragment"
    }

    override fun getTrackFrom(): String {
        return "discover"
    }

    override fun getTitleText(): String {
        return getString(R.string.discover)
    }

    override fun onViewCreatedSupport(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Queried again for each view: only a query's first delivery builds the view's list.
        friendNewMomentLogList = MomentManager.findUnreadPostLogs(MainRealmHolder.obtainMainRealm(), true)
        friendInteractMomentLogList = MomentManager.findUnreadLikeLogs(MainRealmHolder.obtainMainRealm(), true)
        friendNewMomentLogList.addChangeListener(object : RealmAdapterListener() {
            override fun onItemCountChanged(itemCount: Int, initial: Boolean) {
                EventBus.post(FlaggedInt(1, (itemCount > 0)))
            }

            override fun onAfterUpdate(t: io.realm.RealmResults<*>) {
                val position = adapter.findPosition(1)
                val item = adapter.getItem(position)!!
                val log = t.first(null) as MomentLog?
                item.personOrNull = log?.let { Person.getPerson(it) }
                adapter.notifyItemChanged(position)
            }
        })

        friendInteractMomentLogList.addChangeListener(object : RealmAdapterListener() {
            override fun onItemCountChanged(itemCount: Int, initial: Boolean) {
                interactCount = itemCount
                refreshInteractEvent()
                val position = adapter.findPosition(1)
                adapter.getItem(position)!!.interactCount = itemCount.toLong()
                adapter.notifyItemChanged(position)
            }
        })

        loadFooterAds()
    }

    private fun loadFooterAds() {
        val adsList = ArrayList<JSONObject>()
        kotlin.runCatching {
            val array = JSONArray(ConfigManager.getDiscoverAdConfig())
            for (i in 0 until array.length()) {
                val ad = array.optJSONObject(i) ?: continue
                val picUrl = ad.optString("pic_url")
                if (picUrl.isBlank()) {
                    continue
                }
                val clickLink = ad.optString("click_link")
                if (clickLink.isBlank()) {
                    continue
                }
                adsList.add(ad)
            }
        }
        adsList.forEach { ad ->
            val picUrl = ad.optString("pic_url")
            val clickLink = ad.optString("click_link")
            val httpOpenInWebview = ad.optBoolean("http_open_in_webview")
            val headBinding =
                DataBindingUtil.inflate<BaseImageBinding>(layoutInflater, R.layout.base_image, null, false)
            adapter.addFooterView(headBinding.root)
            val p16 = resources.getDimensionPixelSize(R.dimen.dp_16)
            val p8 = resources.getDimensionPixelSize(R.dimen.dp_8)
            (headBinding.root.layoutParams as ViewGroup.MarginLayoutParams).setMargins(p16, p8, p16, p8)
            val ivBase = headBinding.root.findViewById<ImageView>(R.id.iv_base)
            GlideHelper.with(ivBase)
                .load(picUrl)
                .optionalCenterCrop()
                .listener(object : BaseRequestListener<Drawable>() {
                    override fun onLoadFailed(
                        e: com.bumptech.glide.load.engine.GlideException?,
                        model: Any?,
                        target: com.bumptech.glide.request.target.Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        adapter.removeFooterView(headBinding.root)
                        return true
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: com.bumptech.glide.request.target.Target<Drawable>?,
                        dataSource: com.bumptech.glide.load.DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        ivBase.setOnClickListener {
                            if (httpOpenInWebview && clickLink.startsWith("http")) {
                                WebViewActivity.start(requireContext(), clickLink)
                            } else {
                                IntentUtils2.startActivitySafely(
                                    requireContext(),
                                    Intent(Intent.ACTION_VIEW, Uri.parse(clickLink))
                                )
                            }
                        }
                        return false
                    }
                })
                .into(DrawableImageViewTarget(ivBase))
        }
    }

    class DiscoverAdapter(data: List<ListItem>) :
        BaseQuickAdapter<ListItem, BaseViewHolder>(R.layout.item_discover, data) {

        override fun convert(
            helper: BaseViewHolder,
            item: ListItem
        ) {
            with(helper) {
                setText(R.id.tv_name, mContext.getText(item.nameStringRes))
                    .setText(R.id.tv_description, item.descriptionStr)
                    .setImageResource(R.id.iv_icon, item.iconRes)
                    .setGone(
                        R.id.iv_profile_photo,
                        (item.personOrNull != null && item.interactCount == 0L)
                    )
                    .setGone(R.id.iv_layer, getView<View>(R.id.iv_profile_photo).visibility == View.VISIBLE)
                    .setGone(R.id.tv_moments_badge, item.interactCount > 0L)
                getView<TextView>(R.id.tv_moments_badge).setBadgeText(item.interactCount.toInt())
                if (item.interactCount == 0L) {
                    item.personOrNull?.let {
                        getView<AvatarView>(R.id.iv_profile_photo).setPerson(it)
                    }
                }
            }
        }

        fun findPosition(type: Int): Int {
            for (i in 0 until data.size) {
                if (data[i].type == type) {
                    return i
                }
            }
            return -1
        }
    }

    private fun refreshInteractEvent() {
        EventBus.post(IntPair(4, interactCount))
    }
}
