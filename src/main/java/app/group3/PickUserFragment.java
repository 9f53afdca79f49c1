/*
 * Lets the user pick people, either from recent conversations and contacts or from a group's
 * members, and hands the choice back to the parent PickUserDialogFragment as a PeopleGroup.
 * onCreate reads the arguments and fills in default title and button text, then onViewCreated
 * binds the views and builds Realm result sets whose change listeners rebuild the adapter's whole
 * item list. The adapter reports selection counts through onCountChanged, which updates the title
 * count and shows or hides the confirm button or bottom bar. Confirm, send and share clicks all
 * end in submitSelection, which either notifies the parent at once or first waits on the supplied
 * click function.
 */
package app.group3;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewKt;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.ui.pick.PickUserAdapter;
import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction;
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import app.message.MainRealmHolder;

import collections.ArrayUtils;

import app.friend2.FriendOps;

import account.ViewClickObservables;

import app.lifecycle.LifecycleEvent;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.calllog2.ConversationManager;

import app.group2.GroupSync;
import app.group2.ServerGroupQueries;
import app.group2.ServerGroupUtilsKt;

import app.res.ResourceIdsPrimary;
import app.res.ResourceIds;
import app.res.ViewIds;
import app.res.ResourceIds2;
import app.res.StringIds;

import app.config3.Description;
import app.config3.Notice;

import app.dialog2.DialogLauncher;

import app.callui.util.PhoneNumberFormat;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.util2.ActivityUtil;
import app.util2.BackgroundUtils;
import app.util2.DensityUtils;
import app.util2.MtcUserUtils;
import app.util2.ViewExtKt;
import app.util2.ViewUtils;

/**
 * Serves as the adapter's click listener and as its SelectionListener, since setupList passes this
 * instance to PickUserAdapter.
 */
public class PickUserFragment extends BaseTrackFragment implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, SelectionListener {
    /**
     * Matched mostly by prefix: values starting with "type_friends" or "type_share" list
     * conversations and contacts, and those starting with "type_members" list group members.
     */
    public String pickType;
    /**
     * Flag set read through PeopleGroup.hasFlag: 1 means single mode, 2 shows the left send
     * action, and 4 shows the right share action.
     */
    public int actionType;
    public String groupId;
    public String titleText;
    public String actionText;

    public RealmResults shareResults;
    public RealmResults friendResults;
    public RealmResults memberResults;
    public ServerGroup group;
    public String confNumber;
    public View footerSpace;
    /**
     * Handed unchanged to the adapter and taken from the "disabled_uids" argument, so it may be
     * null.
     */
    public List disabledUids;
    public boolean multipleMode;
    public boolean isGroupOwner;

    public ImageView topIcon;
    public TextView titleView;
    public ImageView closeButton;
    public RecyclerView recyclerView;
    public ProgressLoadingButton confirmButton;
    public ViewGroup bottomBar;
    public PickUserAdapter adapter;
    public AppCompatImageView leftAction;
    public AppCompatImageView rightAction;
    public PickUserButtonClickFunction buttonClickFunction;

    public static PickUserFragment newInstance(final Bundle args) {
        final PickUserFragment frag = new PickUserFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instances keep these argument-derived fields across configuration changes,
        // while views and result sets are rebuilt in onViewCreated.
        setRetainInstance(true);
        Bundle args = requireArguments();
        // Defaults to "type_friends" with action flag 1, which makes a bare argument bundle
        // produce a single-mode friends picker.
        pickType = args.getString("pick_type", "type_friends");
        actionType = args.getInt("action_type", 1);
        groupId = args.getString("group_id");
        confNumber = args.getString("conf_number");
        disabledUids = args.getStringArrayList("disabled_uids");
        // When this argument is absent, submitSelection delivers the result without asking anyone
        // first.
        buttonClickFunction = args.getParcelable("button_click_function");
        multipleMode = args.getBoolean("multiple_mode", true);
        titleText = args.getString("title_text");
        actionText = args.getString("action_text");
        // The defaults depend on pickType, so they can only be computed after it has been read
        // above.
        if (TextUtils.isEmpty(titleText)) {
            titleText = defaultTitleText();
        }
        if (TextUtils.isEmpty(actionText)) {
            actionText = defaultActionText();
        }
        isGroupOwner = args.getBoolean("is_group_owner", false);

    }

    /**
     * setupList creates fresh result sets for every new view, so the old ones lose their change
     * listeners here. The null checks cover pick types that never query a given set.
     */
    @Override
    public void onDestroyView() {
        if (shareResults != null) {
            shareResults.removeAllChangeListeners();
        }
        if (friendResults != null) {
            friendResults.removeAllChangeListeners();
        }
        if (memberResults != null) {
            memberResults.removeAllChangeListeners();
        }
        footerSpace = null;
        super.onDestroyView();
    }

    @Override
    public String getTrackFrom() {
        return "pickUser";
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.jt_pick_user_fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupList();
    }

    /**
     * Must run before setupList, because setupList uses recyclerView and updateTitle needs
     * titleView, both assigned here.
     */
    public final void initViews() {
        topIcon = requireView().findViewById(ViewIds.top_icon_iv);
        topIcon.setVisibility(View.GONE);
        titleView = requireView().findViewById(ViewIds.title_tv);
        closeButton = requireView().findViewById(ViewIds.close_button);
        closeButton.setOnClickListener(this::onCloseClick);
        recyclerView = requireView().findViewById(ViewIds.contact_list_rv);
        confirmButton = requireView().findViewById(ViewIds.ok_button);
        confirmButton.setText(actionText);
        confirmButton.setOnClickListener(this::onConfirmClick);
        bottomBar = requireView().findViewById(ViewIds.bottom_bar);
        leftAction = requireView().findViewById(ViewIds.left_action);
        rightAction = requireView().findViewById(ViewIds.right_action);

        updateTitle(0);

        // In day mode the close icon is tinted with the theme's primary text colour; in night mode
        // it keeps its own tint.
        if (!DensityUtils.isNightMode(requireContext())) {
            closeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), ActivityUtil.getAttrResourceId(this, android.R.attr.textColorPrimary))));
        }

        ViewExtKt.setDefaultPositiveFillButtonBackground(confirmButton);

        // In single mode the confirm button is the only action, so the extra bottom padding and
        // the left and right actions are skipped.
        if (isSingleMode()) {
            return;
        }
        bottomBar.setPadding(bottomBar.getPaddingLeft(), bottomBar.getPaddingTop(), bottomBar.getPaddingRight(), DensityUtils.dp2px(requireContext(), 16));

        // Each click subscription is bound to DESTROY_VIEW so that it is disposed with the view
        // and a recreated view does not pile up handlers.
        if (PeopleGroup.Companion.hasFlag(actionType, 2)) {
            leftAction.setVisibility(View.VISIBLE);
            BackgroundUtils.setRoundedBackground(leftAction, DensityUtils.resolveColor(requireContext(), ResourceIdsPrimary.primaryColor));
            ViewClickObservables.factory.clicks(leftAction)
                    .doOnNext(this::onSendClick)
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribe();
        }

        if (PeopleGroup.Companion.hasFlag(actionType, 4)) {
            rightAction.setVisibility(View.VISIBLE);
            BackgroundUtils.setRoundedBackground(rightAction, DensityUtils.resolveColor(requireContext(), ResourceIdsPrimary.primaryColor));
            ViewClickObservables.factory.clicks(rightAction)
                    .doOnNext(this::onShareClick)
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribe();
        }

    }

    /**
     * Builds the result sets for the current pick type, wraps them in an adapter, and adds the
     * optional header and the empty view.
     */
    public final void setupList() {
        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, the full setNewData refresh fired by every Realm change does
        // not make each row flicker.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        // Prefix matching lets variants such as "type_friends_name_card" share this branch, and
        // the boolean is true only for share types.
        if (pickType.startsWith("type_friends") || pickType.startsWith("type_share")) {
            shareResults = ConversationManager.INSTANCE.queryConversations(MainRealmHolder.obtainMainRealm(), pickType.startsWith("type_share"));
            shareResults.addChangeListener(results -> refreshShareList((RealmResults) results));

            // Only friends whose uid matches the literal "9999_" prefix pattern are listed here.
            friendResults = FriendOps.queryFriends(MainRealmHolder.obtainMainRealm())
                    .where()
                    .like("uid", "9999_*")
                    .findAll();
            friendResults.addChangeListener(results -> refreshShareFriends((RealmResults) results));

            // The rest of this method uses adapter, so pickType has to match one of these two
            // branches.
            adapter = new PickUserAdapter(new PickUserItems(shareResults, friendResults).getItems(), disabledUids, multipleMode, true, this);
        } else if (pickType.startsWith("type_members")) {
            // The current user is left out, so nobody can pick themselves from the member list.
            memberResults = GroupSync.queryGroupMembers(MainRealmHolder.obtainMainRealm(), groupId, false)
                    .where()
                    .notEqualTo("uid", JTProfileManager.getInstance().getUserId())
                    .findAll();
            // The group is loaded only for "type_members_at" when the user owns it; PickUserItems
            // then puts an all-members entry first, and otherwise group stays null and there is no
            // such entry.
            if (pickType.startsWith("type_members_at") && isGroupOwner) {
                group = ServerGroupQueries.instance.findServerGroup(MainRealmHolder.obtainMainRealm(), groupId);
            }
            memberResults.addChangeListener(results -> refreshMemberList((RealmResults) results));

            adapter = new PickUserAdapter(new PickUserItems(requireContext(), group, memberResults).getItems(), disabledUids, multipleMode, pickType.startsWith("type_members_at"), this);
        }

        // Runs after the adapter exists, since addHeaderView is called on it.
        setupHeader();

        View emptyView = View.inflate(requireContext(), ResourceIds2.jt_pick_user_empty, null);
        // Member lists keep the layout's own empty text, and every other type shows the
        // share-empty message.
        if (!pickType.startsWith("type_members")) {
            TextView title = emptyView.findViewById(ViewIds.titleTv);
            title.setText(StringIds.pick_user_share_empty);
        }

        adapter.setEmptyView(emptyView);
        // Keeps the invite header visible even when the list has no rows.
        adapter.setHeaderAndEmpty(true);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        // Bound last, once the header, empty view and listeners are all in place.
        adapter.bindToRecyclerView(recyclerView);
    }

    /**
     * Only the exact types "type_share_conf" and "type_share_group" get a header, and both reuse
     * one layout: the conf variant opens the invite dialog, while the group variant is relabelled
     * for QR invites and opens the QR screen.
     */
    public final void setupHeader() {
        View header = null;
        switch (pickType) {
            case "type_share_conf":
                header = View.inflate(requireContext(), ResourceIds2.jt_pick_user_conf_header, null);
                header.findViewById(ViewIds.invite_iv).setOnClickListener(this::onInviteClick);
                break;
            case "type_share_group":
                header = View.inflate(requireContext(), ResourceIds2.jt_pick_user_conf_header, null);
                VectorCompatTextView text = header.findViewById(ViewIds.invite_tv);
                text.setText(StringIds.invite_by_qrcode);
                text.setVectorDrawableStart(ResourceIds.ic_qrcode_fill);
                header.findViewById(ViewIds.invite_iv).setOnClickListener(this::onQrClick);
                break;
        }
        if (header != null) {
            adapter.addHeaderView(header);
        }
    }

    /**
     * True when hasFlag reports flag 1 in actionType, which is the default when no action type is
     * passed.
     */
    public final boolean isSingleMode() {
        return PeopleGroup.Companion.hasFlag(actionType, 1);
    }

    /**
     * For example, "type_share_forward" maps to the forward string, any other share type that is
     * not listed maps to share_to, "type_members_at" maps to the quick-at string, and the
     * remaining types, friends included, get an empty title.
     */
    public final String defaultTitleText() {
        if (pickType.startsWith("type_share")) {
            switch (pickType) {
                case "type_share_forward":
                    return getString(StringIds.forward_to);
                case "type_share_group":
                    return getString(StringIds.title_invite_to_call);
                case "type_share_conf":
                    return getString(StringIds.conf_invite_title);
                default:
                    return getString(StringIds.share_to);
            }
        } else {
            if (pickType.equals("type_members_at")) {
                return getString(StringIds.conference_call_quick_at);
            }
            return "";
        }
    }

    /**
     * Forwarding uses the same string for the button as for the title, and every type that is not
     * a share type gets the complete string.
     */
    public final String defaultActionText() {
        if (pickType.startsWith("type_share")) {
            switch (pickType) {
                case "type_share_forward":
                    return getString(StringIds.forward_to);
                case "type_share_conf":
                    return getString(StringIds.conference_call_share_font);
                default:
                    return getString(StringIds.share);
            }
        } else {
            return getString(StringIds.complete);
        }
    }

    private void onCloseClick(View view) {
        getParentPicker().dismiss();
    }

    /**
     * Confirm always submits action code 1, whereas a tap in single-select mode in onItemClick
     * submits actionType itself.
     */
    private void onConfirmClick(View view) {
        submitSelection(1, adapter.getSelectedItems());
    }

    private void onSendClick(Object ignore) {
        submitSelection(2, adapter.getSelectedItems());
    }

    private void onShareClick(Object ignore) {
        submitSelection(4, adapter.getSelectedItems());
    }

    private void toggleItem(@NonNull PickUserItem item) {
        adapter.toggleSelection(item);
    }

    /**
     * Turns each selected item into a Person and wraps the list with the action code, so the
     * receiver can tell which button was used.
     */
    public final void submitSelection(int action, List<PickUserItem> items) {
        ArrayList list = new ArrayList<Person>();
        for (PickUserItem item : items) {
            list.add(item.toPerson());
        }

        PeopleGroup group = new PeopleGroup(action, list);
        // With no click function, the result goes to the parent and the picker closes straight
        // away.
        if (buttonClickFunction == null) {
            getParentPicker().notifyResult(group);
            getParentPicker().dismiss();
            return;
        }

        // deliver and close only when the click function emits true
        Observable.just(group)
                .flatMap(this::onButtonClick)
                .filter(PickUserFragment::toBoolean)
                .zipWith(Observable.just(group), PickUserFragment::keepResult)
                .doOnNext(this::deliverResult)
                .doOnNext(this::dismissDialog).compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe();
    }

    private void deliverResult(PeopleGroup group) {
        getParentPicker().notifyResult(group);
    }

    private void dismissDialog(PeopleGroup group) {
        getParentPicker().dismiss();
    }

    /**
     * Filter predicate: false emissions are dropped, so the picker stays open and nothing is
     * delivered.
     */
    public static boolean toBoolean(Boolean bool) {
        return bool;
    }

    /**
     * Zip combiner that throws away the Boolean; because the paired source emits the group only
     * once, zip yields at most one value, so only the first true emission delivers and dismisses.
     */
    public static PeopleGroup keepResult(Boolean b, PeopleGroup g) {
        return g;
    }

    /**
     * The click function gets this fragment along with the group.
     */
    private ObservableSource<Boolean> onButtonClick(PeopleGroup group) {
        return buttonClickFunction.onButtonClick(group, this);
    }

    /**
     * The argument is ignored and the list is rebuilt from the fields, replacing all adapter data.
     */
    private void refreshMemberList(RealmResults list) {
        adapter.setNewData(new PickUserItems(requireContext(), group, memberResults).getItems());
    }

    private void refreshShareFriends(RealmResults list) {
        adapter.setNewData(new PickUserItems(shareResults, friendResults).getItems());
    }

    /**
     * Each share listener rebuilds from both sets, because the item list merges conversations and
     * friends.
     */
    private void refreshShareList(RealmResults list) {
        adapter.setNewData(new PickUserItems(shareResults, friendResults).getItems());

    }

    /**
     * Cached per view, so the same spacer is re-added as the footer each time. Height: 64dp in single mode,
     * 92dp otherwise.
     */
    public final android.view.View getFooterSpace() {
        if (footerSpace != null) {
            return footerSpace;
        }

        footerSpace = new Space(requireContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(requireContext(), isSingleMode() ? 64 : 92));
        footerSpace.setLayoutParams(layoutParams);
        return footerSpace;
    }

    /**
     * Taps are ignored while the confirm button shows loading, which blocks a second submission
     * while one is pending.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (confirmButton.isLoading()) {
            return;
        }

        final PickUserItem item = (PickUserItem) adapter.getItem(position);
        if (!item.isSelectable()) {
            return;
        }

        // In single-select mode a tap submits just that item, using actionType as the action code;
        // in multi-select mode the tap only toggles its selection.
        if (!multipleMode) {
            submitSelection(actionType, ArrayUtils.asList(new PickUserItem[]{item}));
        } else {
            Observable.just(item)
                    .doOnNext(this::toggleItem)
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                    .subscribe();
        }
    }

    /**
     * Opens the relation details card for the tapped person, adding group context when the uid and
     * groupId pass the reserved-id checks below.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (confirmButton.isLoading()) {
            return;
        }

        final PickUserItem item = (PickUserItem) adapter.getItem(position);
        if (!item.isSelectable()) {
            return;
        }

        Person person = item.toPerson();
        // Both checks must pass, and the group must be found locally, before the card is marked as
        // coming from a group.
        if (MtcUserUtils.isReservedUnderscoreId(person.getUid()) && MtcUserUtils.isReservedDashId(groupId)) {
            ServerGroup serverGroup = ServerGroupQueries.instance.findServerGroup(MainRealmHolder.obtainMainRealm(), groupId);
            if (serverGroup != null) {
                person.withFrom("Group");
                person.withGroupName(serverGroup.getName());
                // The profile nickname is a fallback that is overwritten by the current user's
                // name inside this group when they are found among its members.
                person.withGroupMemberName(JTProfileManager.getInstance().getNickName());
                ServerMember member = ServerGroupUtilsKt.findMemberByUid(serverGroup, JTProfileManager.getInstance().getUserId());
                if (member != null) {
                    person.withGroupMemberName((member.getName()));
                }
            }
        }
        JTRelationDetailsSupportFragment.Companion.show(requireActivity(), person);
    }

    private void onInviteClick(View view) {
        showInviteDialog();
    }

    private void onQrClick(View view) {
        MyQRActivity.Companion.launch(requireActivity(), groupId);
    }

    /**
     * Works only while this fragment is a child of a PickUserDialogFragment, since the parent is
     * cast directly.
     */
    public final PickUserDialogFragment getParentPicker() {
        return (PickUserDialogFragment) getParentFragment();
    }

    /**
     * The invite body uses the app name and the formatted conference number, while the SMS text
     * embeds the raw number.
     */
    public final void showInviteDialog() {
        Description description = new Description.DescriptionBuilder(
                getString(StringIds.title_invite_by_conf_id),
                getString(StringIds.conference_invite_text2, getString(StringIds.app_name), PhoneNumberFormat.format(confNumber)),
                getString(StringIds.invite_by_sms_sms_share, confNumber)
        ).build();
        Notice.NoticeBuilder builder = new Notice.NoticeBuilder(5, description);
        DialogLauncher launcher = new DialogLauncher.Builder(this, getString(StringIds.invite_by_id), builder.build()).build();
        launcher.show().compose(DialogLauncher.Companion.createTransformer(requireActivity())).subscribe();
    }

    /**
     * A count of 0 hides the confirm button (single mode) or the bottom bar, and drops the spacer
     * footer. For example, going from 0 to 1 with position 0 re-adds the spacer and shows the
     * controls.
     */
    public final void updateFooter(int position, int count) {
        if (count == 0) {
            if (isSingleMode()) {
                confirmButton.setVisibility(View.GONE);
            } else {
                setBottomBarVisible(false);
            }
            adapter.removeAllFooterView();
        } else {
            if (position == 0) {
                // The cached spacer is detached from any earlier parent before it is set again as
                // the footer.
                adapter.setFooterView(ViewUtils.removeFromParent(getFooterSpace()));
            }

            if (isSingleMode()) {
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                setBottomBarVisible(true);
            }
        }
    }

    @Override
    public void onCountChanged(int position, int count) {
        // The title must follow the count as well, e.g. "(2)" after a second pick.
        updateTitle(count);
        updateFooter(position, count);
    }

    /**
     * Slides the bar 100dp over 200ms: it rises in with deceleration and drops out with
     * acceleration.
     */
    public final void setBottomBarVisible(boolean visible) {
        // Clearing first stops a slide that is still running, and the early return avoids
        // replaying an animation for a state the bar already has.
        bottomBar.clearAnimation();
        if (ViewKt.isVisible(bottomBar) == visible) {
            return;
        }

        ViewKt.setVisible(bottomBar, visible);

        Animation animation;
        int height = DensityUtils.dp2px(requireContext(), 100);
        if (visible) {
            animation = new TranslateAnimation(0, 0, height, 0);
            animation.setInterpolator(new DecelerateInterpolator());
        } else {
            animation = new TranslateAnimation(0, 0, 0, height);
            animation.setInterpolator(new AccelerateInterpolator());
        }
        animation.setDuration(200);
        bottomBar.startAnimation(animation);
    }

    /**
     * While loading, close is disabled, the dialog can't be cancelled, and the item click handlers
     * return early because isLoading is checked there.
     */
    public void showLoading() {
        closeButton.setEnabled(false);
        confirmButton.startLoading();
        getParentPicker().setCancelable(false);
    }

    public void hideLoading() {
        closeButton.setEnabled(true);
        confirmButton.stopLoading();
        getParentPicker().setCancelable(true);
    }

    /**
     * For example, a title "Share to" with count 3 shows "Share to(3)", with no space before the
     * bracket.
     */
    public final void updateTitle(int count) {
        String text = count == 0 ? titleText : titleText + "(" + count + ")";
        titleView.setText(text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the name-card friends type reacts, closing the picker on RESULT_OK; every other
        // type ignores results.
        if (pickType.equals("type_friends_name_card") && resultCode == Activity.RESULT_OK) {
            getParentPicker().dismiss();
        }
    }
}
