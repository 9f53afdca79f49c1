package app.friends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.purchase.VipType;
import com.zenrimex.cyvabex.ui.addfriend.FindContactsSupportFragment;
import com.zenrimex.cyvabex.ui.friends.NewFriendsSupportFragment;
import com.zenrimex.cyvabex.ui.group.GroupListSupportFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.view.JTConcatBaseQuickAdapter;
import com.zenrimex.cyvabex.view.JTNoScrollNestedScrollView;
import com.zenrimex.cyvabex.view.TabLayout;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import app.message.MainRealmHolder;
import app.message.RealmAdapterListener;
import app.friend2.FriendOps;
import app.friend2.FriendNames;
import account.EventBus;
import io.realm.RealmResults;
import app.vip.ResultCode;
import app.vip.BenefitGuideLauncher;
import app.group2.FriendRequestManager;
import app.group2.GroupSync;
import app.dialog.MessageDialogFragment;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.MenuRes;
import app.profile.ProfileHelper;
import app.util2.AppPlatformKt;
import app.util2.StoreChannel;
import app.util2.MessageUtils;
import app.util2.GroupMemberOps;
import app.util2.DensityUtils;
import app.util2.ViewExtKt;
import app.friends2.AddFriendsSupportFragment;
import app.event.IntPair;
import app.analytics.events.EventTracker;
import app.analytics.events.PayTracker;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TabFriendsSupportFragment extends TabSupportFragment<ServerFriend>
        implements SwipeRefreshLayout.OnRefreshListener {

    public FastScrollRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public FriendAdapter friendAdapter;
    public GroupAdapter groupAdapter;
    public RealmResults friends;
    public RealmResults groups;
    public RealmResults groupsRequest;
    public TextView friendsTitleView;
    public TextView familyTitleView;
    public View footerView;

    public final Runnable emptyViewCheck = new EmptyViewChecker(this);

    /**
     * Remove-then-post keeps at most one pending emptyViewCheck, so a burst of change
     * notifications leads to a single height check.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            recyclerView.removeCallbacks(emptyViewCheck);
            recyclerView.post(emptyViewCheck);
        }
    };

    @Override
    public String getTrackFrom() {
        return "friends";
    }

    @Override
    public String getTitleText() {
        return getString(StringIds.friends_title);
    }

    @Override
    public String getClassName() {
        return "TabFriendsSupportFragment";
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.fragment_tab_friends;
    }

    @Override
    public int getTab() {
        return MainSupportActivity.tabCalls;
    }

    @Override
    public int getAdCloseEventType() {
        return 0;
    }

    @Override
    public int getAdShowEventType() {
        return 15;
    }

    @Override
    public int getAdBackEventType() {
        return 16;
    }

    @Override
    public int getAdReplacedEventType() {
        return 17;
    }

    @Override
    public Toolbar getSupportToolbar() {
        // requireView throws if called before the view exists or after it is destroyed.
        return requireView().findViewById(ViewIds.toolbar);
    }

    @Override
    public void onCreateOptionsMenuSupport(@NonNull Menu menu) {
        Objects.requireNonNull(getSupportToolbar()).inflateMenu(MenuRes.tab_friends);
        super.onCreateOptionsMenuSupport(menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = view.findViewById(ViewIds.recycler_view);
        refreshLayout = view.findViewById(ViewIds.refresh_layout);
        refreshLayout.setColorSchemeColors(DensityUtils.getAttrColor(requireContext(), ResourceIdsPrimary.theme_color_primary));
        refreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onViewCreatedSupport(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreatedSupport(view, savedInstanceState);
        setupAdapters();
        loadGroupsAds();
    }

    @Override
    public void onDestroyView() {
        // The lists are released before the adapters and before super, while the views they update
        // still exist.
        releaseLists();
        releaseAdapters();
        super.onDestroyView();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public final void setupAdapters() {
        // ConcatAdapter shows the adapters in list order: the ad and tab header first, then family
        // groups (only when isAlwaysEnabled), then friends.
        List<RecyclerView.Adapter> adapterList = new ArrayList<>();

        adAdapter = new TabAdAdapter(requireContext(), null, false);
        adAdapter.setOnItemClickListener(this);
        if (!StoreChannel.isKidsMode()) {
            adAdapter.addHeaderView(createTabHeader());
        }
        // The observer is registered only on adAdapter. releaseAdapters must unregister the same
        // one.
        adAdapter.registerAdapterDataObserver(dataObserver);
        adapterList.add(adAdapter);

        if (AppPlatformKt.isAlwaysEnabled()) {
            groups = GroupSync.findFamilyGroupsSorted(MainRealmHolder.obtainMainRealm());
            // The create-family row is offered only to an active VIP with no self group.
            // refreshEmptyState recomputes this on every group change.
            boolean showFamily = ProfileHelper.INSTANCE.isVipActive() && GroupSync.findSelfGroup(MainRealmHolder.obtainMainRealm()) == null;
            groupAdapter = new GroupAdapter(requireContext(), groups, showFamily);
            groupAdapter.addHeaderView(createFamilyHeader());
            groupAdapter.setOnItemClickListener(this);
            groupAdapter.setOnItemLongClickListener(this);
            // Each group update re-evaluates the create-family row and the section titles.
            RealmAdapterListener groupsListener = new RealmAdapterListener(groupAdapter, 1) {
                @Override
                public void onAfterUpdate(RealmResults group) {
                    refreshEmptyState();
                }
            };
            groups.addChangeListener(groupsListener);
            adapterList.add(groupAdapter);
        }

        friends = FriendOps.queryFriendsAsync(MainRealmHolder.obtainMainRealm());
        friendAdapter = new FriendAdapter(requireContext(), friends);
        friendAdapter.addHeaderView(createFriendsHeader());
        friendAdapter.setOnItemClickListener(this);
        friendAdapter.setOnItemLongClickListener(this);
        RealmAdapterListener friendsListener = new RealmAdapterListener(friendAdapter, 1) {
            @Override
            public void onItemCountChanged(int count, boolean countChanged) {
                // The friend count is reported to analytics on every count change, including zero.
                EventTracker.setProperty("friendsCount", String.valueOf(count));
                updateFooter(count);
                // The empty view is attached only once, the first time the count reaches zero. The
                // height check runs after it is attached.
                if (count == 0 && friendAdapter.getEmptyView() == null) {
                    friendAdapter.setEmptyView(createEmptyView());
                    recyclerView.removeCallbacks(emptyViewCheck);
                    recyclerView.post(emptyViewCheck);
                }
            }
        };
        friends.addChangeListener(friendsListener);
        adapterList.add(friendAdapter);

        tabAdapter = new ConcatAdapter(adapterList.toArray(new RecyclerView.Adapter[0]));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(tabAdapter);
        recyclerView.setPopupBgColor(DensityUtils.getAttrColor(requireContext(), ResourceIdsPrimary.theme_color_primary));
        recyclerView.setTrackColor(Color.TRANSPARENT);
    }

    public final void releaseLists() {
        // groups is assigned only when isAlwaysEnabled. friends and groupsRequest are always
        // assigned in onViewCreatedSupport.
        if (groups != null) {
            groups.removeAllChangeListeners();
        }
        friends.removeAllChangeListeners();
        groupsRequest.removeAllChangeListeners();
    }

    public final void releaseAdapters() {
        adAdapter.unregisterAdapterDataObserver(dataObserver);
        // A posted emptyViewCheck would otherwise run against a list with no adapter.
        recyclerView.removeCallbacks(emptyViewCheck);
        recyclerView.setAdapter(null);
    }

    // Lets EmptyViewChecker reach the inherited protected check.
    void checkListEmptyViewHeight(View emptyView, RecyclerView list) {
        checkEmptyViewHeight(emptyView, list);
    }

    public final View createTabHeader() {
        @SuppressLint("InflateParams") View headerView = View.inflate(requireContext(), ResourceIds2.header_friends_tabs, null);
        final int size = DensityUtils.dpToPx(requireContext(), 28.0F);
        final TabLayout addNewView = headerView.findViewById(ViewIds.tab_new_friends);
        addNewView.setIconSize(size, size);
        addNewView.setIconResId(ResourceIds.ic_new_friends);
        addNewView.setText(StringIds.new_friends);
        addNewView.setOnClickListener(this::onNewFriendsClick);

        final TabLayout findContactsView = headerView.findViewById(ViewIds.tab_find_contacts);
        findContactsView.setIconSize(size, size);
        findContactsView.setIconResId(ResourceIds.ic_find_contacts);
        findContactsView.setText(StringIds.find_contacts);
        findContactsView.setDividerVisible(false);
        // The click stream is bound to DESTROY_VIEW, the same lifetime as the header it listens
        // to.
        account.ViewClickObservables.INSTANCE.clicks(findContactsView)
                .doOnNext(this::onFindContactsClick)
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe();

        final TabLayout groupsView = headerView.findViewById(ViewIds.tab_groups);
        // Without isAlwaysEnabled the groups tab is hidden, matching the missing group section in
        // the list.
        if (AppPlatformKt.isAlwaysEnabled()) {
            groupsView.setIconSize(size, size);
            groupsView.setIconResId(DensityUtils.getAttrResId(requireContext(), ResourceIdsPrimary.icon_groups));
            groupsView.setText(StringIds.groups);
            groupsView.setUnreadCount(0);
            groupsView.setOnClickListener(this::onGroupsClick);
        } else {
            groupsView.setVisibility(View.GONE);
        }
        return headerView;
    }

    public final View createFamilyHeader() {
        @SuppressLint("InflateParams") View headerView = View.inflate(requireContext(), ResourceIds2.header_section_title, null);
        familyTitleView = headerView.findViewById(ViewIds.section_title);
        familyTitleView.setText(StringIds.family_title);
        return headerView;
    }

    public final View createFriendsHeader() {
        @SuppressLint("InflateParams") View headerView = View.inflate(requireContext(), ResourceIds2.header_section_title, null);
        friendsTitleView = headerView.findViewById(ViewIds.section_title);
        friendsTitleView.setText(StringIds.friends_title);
        return headerView;
    }

    public final View createEmptyView() {
        @SuppressLint("InflateParams") View emptyView = View.inflate(requireContext(), ResourceIds2.view_friends_empty, null);
        final JTNoScrollNestedScrollView content = emptyView.findViewById(ViewIds.empty_scroll_view);
        content.setScrollEnabled(false);
        final TextView actionButton = emptyView.findViewById(ViewIds.empty_action_button);
        actionButton.setOnClickListener(this::onAddFriendClick);
        ViewExtKt.setDefaultPositiveFillButtonBackground(actionButton);
        return emptyView;
    }

    public final View createFooterView() {
        return View.inflate(requireContext(), ResourceIds2.footer_friends_count, null);
    }

    public final void updateUnreadBadge(final RealmResults requests) {
        // Kids mode builds no tab header, so there is nothing to badge.
        if (adAdapter.getHeaderLayoutCount() == 0) {
            return;
        }
        final TabLayout groupsView = adAdapter.getHeaderLayout().findViewById(ViewIds.tab_new_friends);
        if (groupsView == null) {
            return;
        }
        final int unread = requests.size();
        // If the shown count already matches, the method returns early, so the event is posted
        // only when the count changes.
        if (TextUtils.equals(groupsView.getUnreadText(), String.valueOf(unread))) {
            return;
        }
        groupsView.setUnreadCount(unread);
        EventBus.INSTANCE.post(new IntPair(3, unread));
    }

    public final void openPerson(@NonNull final Person person) {
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(JTRelationDetailsSupportFragment.Companion.newInstance(person));
    }

    @Override
    public void onItemClick(@NonNull final BaseQuickAdapter adapter, @NonNull final View view, final int position) {
        if (adapter instanceof TabAdAdapter) {
        } else if (adapter instanceof GroupAdapter) {
            final GroupAdapter groupAdapter = (GroupAdapter) adapter;
            final ServerGroup item = groupAdapter.getItem(position);
            // An object that is no longer valid is ignored. A null item is the create-family row.
            if (item != null && !item.isValid()) {
                return;
            }
            if (item == null) {
                showGroupOptions();
            } else {
                openPerson(Person.fromServerGroup(item));
            }
        } else {
            final FriendAdapter friendAdapter = (FriendAdapter) adapter;
            final ServerFriend item = friendAdapter.getItem(position);
            // Taps on null or invalidated friends are ignored.
            if (!(item != null && item.isValid())) {
                return;
            }
            openPerson(Person.fromServerFriend(item));
        }
    }

    @Override
    public boolean onItemLongClick(@NonNull final BaseQuickAdapter adapter, @NonNull final View view, final int position) {
        if (adapter instanceof GroupAdapter) {
            final GroupAdapter groupAdapter = (GroupAdapter) adapter;
            ServerGroup item = groupAdapter.getItem(position);
            // Reports the long click as not handled when the group is no longer valid.
            if (item != null && !item.isValid()) {
                return false;
            }
            if (item == null) {
                showGroupOptions();
            } else {
                openPerson(Person.fromServerGroup(item));
            }
            return true;
        } else {
            final FriendAdapter friendAdapter = (FriendAdapter) adapter;
            ServerFriend item = friendAdapter.getItem(position);
            if (item != null && item.isValid()) {
                openPerson(Person.fromServerFriend(item));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // The chain is bound to DESTROY_VIEW so it does not call stopRefreshing on a view that is
        // gone.
        final Observable observable = Observable.just(0L).compose(account.NetworkTransformers.defaultTimeoutTransformer());
        observable.flatMap(given -> FriendOps.refreshFriends((Long) given))
                .onErrorResumeWith(Observable.empty())
                .doFinally(this::stopRefreshing)
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe();
    }

    private void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public final void refreshEmptyState() {
        final boolean showFamily = ProfileHelper.INSTANCE.isVipActive() && GroupSync.findSelfGroup(MainRealmHolder.obtainMainRealm()) == null;
        groupAdapter.setShowFamily(showFamily);
        // Both section titles share one visibility. They are shown when the create-family row is
        // offered or at least one family group exists.
        final int visibility = showFamily || !groups.isEmpty() ? View.VISIBLE : View.GONE;
        // The visibility is set only when it differs, which avoids repeated calls on every group
        // update.
        if (friendsTitleView.getVisibility() != visibility) {
            friendsTitleView.setVisibility(visibility);
        }
        if (familyTitleView.getVisibility() != visibility) {
            familyTitleView.setVisibility(visibility);
        }
    }

    @Override
    public void onProfileChangedEvent(JTProfileManager.LocalChangeEvent localChangeEvent) {
        super.onProfileChangedEvent(localChangeEvent);
        // groupAdapter and groups exist only when isAlwaysEnabled, so this guard keeps
        // refreshEmptyState from running without them.
        if (localChangeEvent.payload.has("myFamilyDue") && AppPlatformKt.isAlwaysEnabled()) {
            refreshEmptyState();
        }
    }

    private void onNewFriendsClick(final View view) {
        openNewFriends();
    }

    public final void openNewFriends() {
        final NewFriendsSupportFragment fragment = new NewFriendsSupportFragment();
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(fragment);
    }

    private void onFindContactsClick(final View view) {
        openFindContacts();
    }

    public final void openFindContacts() {
        final FindContactsSupportFragment fragment = new FindContactsSupportFragment();
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(fragment);
    }

    private void onGroupsClick(final View view) {
        openGroupList();
    }

    public final void openGroupList() {
        final GroupListSupportFragment fragment = new GroupListSupportFragment();
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(fragment);
    }

    private void onAddFriendClick(final View view) {
        requestAddFriend();
    }

    public final void requestAddFriend() {
        // The add-friends screen opens only after requestParentalControl emits.
        ProHelper.getInstance()
                .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.AddFriends)
                .doOnNext(this::openFriendsTab)
                .subscribe();
    }

    /**
     * The chain continues past isTrue2 only when buildFriendsFlow yields true. It then creates the
     * family group, shows a toast and opens the new group.
     */
    public final void showGroupOptions() {
        Observable.just(ProfileHelper.INSTANCE.isVipActive())
                .flatMap(this::buildFriendsFlow)
                .filter(TabFriendsSupportFragment::isTrue2)
                .flatMap(this::buildGroupFlow)
                .doOnNext(TabFriendsSupportFragment::showGroupToast)
                .doOnNext(this::openGroupDetail)
                .map(TabFriendsSupportFragment::allowGroup)
                .onErrorResumeWith(Observable.empty())
                .subscribe();
    }

    private ObservableSource<Boolean> buildFriendsFlow(Boolean vipActive) {
        // An active VIP goes straight to group creation without a dialog.
        if (vipActive) {
            return Observable.just(Boolean.TRUE);
        }
        // In kids mode the dialog offers no upgrade. Its result is always mapped to false, so the
        // chain stops.
        if (StoreChannel.isKidsMode()) {
            return new app.dialog2.ConfirmDialog.Builder(this)
                    .setMessage(getString(StringIds.family_feature_message))
                    .setConfirmText(getString(StringIds.dialog_ok))
                    .build()
                    .observe()
                    .map(TabFriendsSupportFragment::denyAll);
        }

        return new app.dialog2.ConfirmDialog.Builder(this)
                .setMessage(getString(StringIds.family_feature_message))
                .setConfirmText(getString(StringIds.family_upgrade_confirm))
                .setCancelText(getString(StringIds.dialog_cancel))
                .build()
                .observe()
                .flatMap(this::buildFamilyFlow);
    }

    public static boolean isTrue2(final Boolean granted) {
        return granted.booleanValue();
    }

    private ObservableSource<Boolean> buildFamilyFlow(final Boolean confirmed) {
        // Only a confirmed dialog starts the purchase flow. A cancel yields false.
        if (confirmed) {
            final BenefitGuideLauncher purchaseGuideLauncher = new BenefitGuideLauncher(this);
            return purchaseGuideLauncher.createFlow(
                            PayTracker.joinParts("family", "friends"), false, VipType.Family.getValue(),
                            true, false, true, true, false, false)
                    .map(TabFriendsSupportFragment::isUnset);
        }
        return Observable.just(Boolean.FALSE);
    }

    public static Boolean isUnset(final ResultCode resultCode) {
        // A result code of -1 is the only one that lets group creation go ahead.
        return resultCode.getCode() == -1;
    }

    public static Boolean denyAll(final Boolean ignored) {
        return Boolean.FALSE;
    }

    private void openFriendsTab(Boolean grant) {
        ((MainSupportActivity) requireActivity()).getHomeFragment().startFragment(new AddFriendsSupportFragment());
    }

    public static void showGroupToast(final ServerGroup g) {
        MessageUtils.showInfoMessage(StringIds.family_created);
    }

    private void openGroupDetail(final ServerGroup group) {
        openPerson(Person.fromServerGroup(group));
    }

    public static Boolean allowGroup(ServerGroup group) {
        return Boolean.TRUE;
    }

    /**
     * MessageDialogFragment is shown by onGroupEvent and dismissed by onGroupsChanged around
     * family group creation.
     */
    private ObservableSource<ServerGroup> buildGroupFlow(final Boolean isOwner) {
        return GroupMemberOps.createFamilyGroup(requireContext())
                .doOnSubscribe(this::onGroupEvent)
                .doFinally(this::onGroupsChanged);
    }

    private void onGroupEvent(final Disposable d) {
        MessageDialogFragment.Companion.show(this);
    }

    private void onGroupsChanged() {
        MessageDialogFragment.Companion.dismiss(this);
    }

    public final void loadGroupsAds() {
        // Each change to the friend request results re-runs updateUnreadBadge with the new result
        // set.
        groupsRequest = FriendRequestManager.queryFriendRequests(MainRealmHolder.obtainMainRealm(), true, true);
        groupsRequest.addChangeListener(requests -> updateUnreadBadge((RealmResults) requests));
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void updateFooter(int friendCount) {
        // The footer appears only above 8 friends. For example, 9 shows it and a drop to 8 removes
        // it. The same view is reused, and its text is refreshed on every count change.
        final boolean shouldShowFooter = friendCount > 8;
        if (shouldShowFooter && footerView == null) {
            footerView = createFooterView();
            friendAdapter.addFooterView(footerView);
        } else if (!shouldShowFooter && footerView != null) {
            friendAdapter.removeFooterView(footerView);
            footerView = null;
        }
        if (footerView != null) {
            final TextView titleView = footerView.findViewById(ViewIds.footer_text);
            titleView.setText(getString(StringIds.friends_count_format, String.valueOf(friendCount)));
        }
    }

    public static class FriendAdapter extends JTConcatBaseQuickAdapter<ServerFriend> implements FastScrollRecyclerView.SectionedAdapter {

        public final boolean foregroundEnabled;

        public FriendAdapter(@NonNull Context context, @Nullable List<ServerFriend> data) {
            super(ResourceIds2.item_friend, data);
            foregroundEnabled = DensityUtils.needsItemForeground(context);
        }

        @Override
        public void convert(BaseViewHolder helper, ServerFriend item) {
            bindFriend(helper, item);
        }

        @Override
        public String getSectionName(int position) {
            // Turns an adapter position into a data index. For example, with one header child and
            // no empty view, position 3 reads item 2.
            final ServerFriend item = getItem(position - (getHeaderLayoutCount() == 0 ? 0 : getHeaderLayout().getChildCount()) - getEmptyViewCount());
            if (item != null) {
                return sectionLetter(item);
            }
            return "";
        }

        public void bindFriend(BaseViewHolder helper, ServerFriend item) {
            final com.zenrimex.cyvabex.view.AvatarView avatarView = helper.getView(ViewIds.avatar);
            avatarView.setFriend(item);
            final com.zenrimex.cyvabex.view.JTNameTextView danmakuView = helper.getView(ViewIds.name);
            danmakuView.setText(FriendNames.getDisplayName(item));
            danmakuView.setStatusObject(item);
            // Rows whose uid is not valid hide the status and action views.
            helper.setGone(ViewIds.item_status, !item.isUidValid())
                    .setGone(ViewIds.item_action, !item.isUidValid());
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            final BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
            // The selectable foreground is added only when needsItemForeground says so for this
            // context.
            if (foregroundEnabled) {
                viewHolder.itemView.setForeground(AppCompatResources.getDrawable(parent.getContext(), ResourceIds.selectable_foreground));
            }
            return viewHolder;
        }

        /**
         * Only ASCII A to Z get their own section. Empty names, digits and letters such as "é"
         * (which uppercases to "É") fall under "#", while "bob" gives "B".
         */
        public final String sectionLetter(final ServerFriend friend) {
            char index;
            final String name = friend.getDisplayName();
            if (name == null || name.length() <= 0) {
                index = '#';
            } else {
                index = Character.toUpperCase(name.charAt(0));
                if (!(index >= 'A' && index <= 'Z')) {
                    index = '#';
                }
            }
            return String.valueOf(index);
        }
    }

    public static class GroupAdapter extends JTConcatBaseQuickAdapter<ServerGroup> implements FastScrollRecyclerView.SectionedAdapter {

        public boolean showFamily;
        public final boolean foregroundEnabled;

        public GroupAdapter(@NonNull Context context, @Nullable List<ServerGroup> data, boolean showFamily) {
            super(ResourceIds2.item_friend, data);
            this.showFamily = showFamily;
            foregroundEnabled = DensityUtils.needsItemForeground(context);
        }

        @Override
        public void convert(BaseViewHolder helper, ServerGroup item) {
            bindGroup(helper, item);
        }

        @Override
        public int getItemCount() {
            // The extra row is the create-family entry. Its count must stay in step with the shift
            // in getItem below.
            return super.getItemCount() + (showFamily ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            final int viewType = super.getItemViewType(position);
            // View type 546 is mapped back to the default item type.
            if (viewType == 546) {
                return super.getDefItemViewType(position);
            }
            return viewType;
        }

        @Override
        public String getSectionName(int position) {
            // Turns an adapter position into a data index. For example, with one header child and
            // no empty view, position 3 reads item 2. getItem then subtracts the create-family row
            // as well.
            final ServerGroup item = getItem(position - (getHeaderLayoutCount() == 0 ? 0 : getHeaderLayout().getChildCount()) - getEmptyViewCount());
            if (item != null) {
                return sectionLetter(item);
            }
            return "";
        }

        public void bindGroup(BaseViewHolder helper, ServerGroup item) {
            final com.zenrimex.cyvabex.view.AvatarView avatarView = helper.getView(ViewIds.avatar);
            // A null item draws the create-family placeholder under a fixed avatar id instead of a
            // group.
            if (item == null) {
                avatarView.setAvatarResource("createFamilyUniqueId", ResourceIds.ic_create_family);
                helper.setText(ViewIds.name, StringIds.create_family)
                        .setGone(ViewIds.item_status, false)
                        .setGone(ViewIds.item_action, false);
                return;
            }
            avatarView.setGroup(item);
            helper.setText(ViewIds.name, item.getName())
                    .setGone(ViewIds.item_status, false)
                    .setGone(ViewIds.item_action, false);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            final BaseViewHolder viewHolder = super.onCreateDefViewHolder(parent, viewType);
            // The selectable foreground is added only when needsItemForeground says so for this
            // context.
            if (foregroundEnabled) {
                viewHolder.itemView.setForeground(AppCompatResources.getDrawable(parent.getContext(), ResourceIds.selectable_foreground));
            }
            return viewHolder;
        }

        @Override
        @Nullable
        public ServerGroup getItem(int position) {
            // With showFamily, position 0 maps to index -1. bindGroup and the click handlers treat
            // the null item there as the create-family row, and every real group shifts down by
            // one.
            return super.getItem(position - (showFamily ? 1 : 0));
        }

        /**
         * Same section rule as FriendAdapter, but keyed on the group alias rather than the name
         * shown in the row.
         */
        public final String sectionLetter(final ServerGroup group) {
            char index;
            final String name = group.getAlias();
            if (name == null || name.length() <= 0) {
                index = '#';
            } else {
                index = Character.toUpperCase(name.charAt(0));
                if (!(index >= 'A' && index <= 'Z')) {
                    index = '#';
                }
            }
            return String.valueOf(index);
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setShowFamily(final boolean showFamily) {
            if (this.showFamily != showFamily) {
                this.showFamily = showFamily;
                // A full refresh is needed because adding or removing the leading row shifts every
                // position after it.
                notifyDataSetChanged();
            }
        }
    }
}
