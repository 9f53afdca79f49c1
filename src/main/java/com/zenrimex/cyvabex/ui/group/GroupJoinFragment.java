/*
 * Shows a dialog-themed preview of a group or organization invitation carried by the CallLog in
 * the arguments, and lets the user join it. onCreate reads the CallLog back, and onViewCreated
 * fills the title, inviter line, avatar, name and member count from invite JSON parsed out of the
 * log. The join button runs requestJoinGroup, which sends the invite request and opens the joined
 * group's chat, or re-enables the buttons and shows an error dialog on failure. The log's type
 * string selects the variant throughout: "OrgInvite" for organizations, "GroupShare" for shared
 * groups, and any other type as a plain group invite.
 */
package com.zenrimex.cyvabex.ui.group;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.base.BaseTrackFragment;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import app.message.MainRealmHolder;

import app.friend2.FriendNames;
import app.friend2.FriendOps;

import app.group.GroupTasks;

import app.lifecycle.LifecycleEvent;

import java.util.Objects;

import json.JsonParser;

import app.dialog2.ConfirmDialog;

import app.res.ViewIds;
import app.res.StringIds;
import app.res.ResourceIds2;
import app.res.PluralIds;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.disposables.Disposable;

import app.system.MtcDelegate;

import app.util2.DensityUtils;
import app.util2.ActivityUtil;
import app.util2.NavigationUtils;
import app.util2.ViewExtKt;
import app.util2.ListUtils;

/**
 * 群邀请和组织邀请弹层
 */
@Deprecated
public class GroupJoinFragment extends BaseTrackFragment {

    public ImageView emptyView;
    public TextView titleText;
    public ImageView closeButton;
    public TextView inviteText;
    public AvatarView groupAvatar;
    public TextView groupName;
    public TextView memberCount;
    public ProgressLoadingButton joinButton;

    /**
     * Read from the arguments in onCreate under the same key newInstance writes; every later step
     * reads its type, sender and payload from here.
     */
    public CallLog callLog;

    /**
     * Passes the CallLog as a parcelable argument, so it comes back with the fragment's arguments
     * when the framework recreates it.
     */
    public static GroupJoinFragment newInstance(CallLog callLog) {
        GroupJoinFragment fragment = new GroupJoinFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_group_join_call_log", callLog);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isDialogTheme() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.fragment_group_join;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callLog = (CallLog) requireArguments().getParcelable("key_group_join_call_log");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(ViewIds.iv_empty);
        titleText = view.findViewById(ViewIds.tv_title);
        closeButton = view.findViewById(ViewIds.iv_close);
        closeButton.setOnClickListener(this::onCloseClick);
        inviteText = view.findViewById(ViewIds.tv_invite_join);
        groupAvatar = view.findViewById(ViewIds.iv_group_avatar);
        groupName = view.findViewById(ViewIds.tv_group_name);
        memberCount = view.findViewById(ViewIds.tv_member_count);
        joinButton = view.findViewById(ViewIds.tv_join);
        joinButton.setOnClickListener(this::onJoinClick);

        emptyView.setVisibility(View.GONE);
        boolean isOrganization = "OrgInvite".equals(callLog.getType());
        titleText.setText(isOrganization ? StringIds.pm_accept_org_invite : StringIds.pm_group_invite);
        // On phones the close icon is tinted with the theme's primary text color; on tablets the
        // icon keeps its own tint.
        if (!DensityUtils.isTablet(requireContext())) {
            int color = ActivityUtil.resolveAttrColor(this, android.R.attr.textColorPrimary);
            closeButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), color)));
        }
        ViewExtKt.setDefaultPositiveFillButtonBackground(joinButton);

        // The inviter shown is the sender name from the log, unless the local friend record has a
        // non-empty remark or name; in that case its display name is used.
        String friendName = callLog.getSenderName();
        ServerFriend localFriend = FriendOps.findOrCreateFriend(MainRealmHolder.obtainMainRealm(), Person.create(null, callLog.getSenderUid(), callLog.getSenderName()));
        if (localFriend != null && !TextUtils.isEmpty(FriendNames.getRemarkOrName(localFriend))) {
            friendName = FriendNames.getDisplayName(localFriend);
        }
        // Only the organization text includes the inviter's name; the group text takes no
        // argument.
        inviteText.setText("OrgInvite".equals(callLog.getType()) ? getString(StringIds.invite_organization_info, friendName) : getString(StringIds.invite_join_group_info));
        ServerGroupInviteInfo inviteInfo;
        // Shared groups carry their invite JSON in the user data field and other types in the
        // content field; requireNonNull throws here if the parser returns null, so the view is
        // never filled without invite info.
        if ("GroupShare".equals(callLog.getType())) {
            inviteInfo = Objects.requireNonNull(JsonParser.fromJson(callLog.getUserData(), ServerGroupInviteInfo.class));
        } else {
            inviteInfo = Objects.requireNonNull(JsonParser.fromJson(callLog.getContent(), ServerGroupInviteInfo.class));
        }
        groupAvatar.setGroup(inviteInfo.getServerGroupCopy());
        groupName.setText(inviteInfo.getGroupName());
        // The count is passed twice, once to pick the plural form and once as the number shown,
        // e.g. 1 selects the singular string and formats 1 into it.
        memberCount.setText(getResources().getQuantityString(PluralIds.group_members, inviteInfo.getCount(), inviteInfo.getCount()));
    }

    private void onCloseClick(View view) {
        requireActivity().onBackPressed();
    }

    private void onJoinClick(View view) {
        requestJoinGroup();
    }

    /**
     * Subscribing disables the buttons, then the request for the log type emits the joined group's
     * info, which becomes a Person whose chat is opened. On error the buttons are re-enabled and
     * the stream is replaced by the error dialog, whose result maps to nothing, so completion and
     * finish follow once the dialog stream ends. Binding to DESTROY_VIEW stops the chain if the
     * view goes away mid-request.
     */
    public final void requestJoinGroup() {
        Observable.just(callLog.getType())
            .flatMap(this::createInviteRequest)
            .map(this::toPerson)
            .doOnNext(this::openPersonChat)
            .doOnError(this::onJoinError)
            .onErrorResumeNext(this::buildErrorDialog)
            .doOnSubscribe(this::onJoinStart)
            .doOnComplete(this::finish)
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe();
    }

    private ObservableSource<ServerGroupInviteInfo> createInviteRequest(String type) {
        // "OrgInvite" uses createGroupFromInvite; every other type, "GroupShare" included, uses
        // manualCreateGroup.
        return "OrgInvite".equals(type) ? GroupTasks.createGroupFromInvite(requireContext(), callLog) : GroupTasks.manualCreateGroup(requireContext(), callLog);
    }

    /**
     * The chat target is built from the group's id and name; the previous-page tag is
     * "acceptGroup" for organizations and "joinGroup" for every other type.
     */
    private Person toPerson(ServerGroupInviteInfo inviteInfo) {
        return Person.create(null, inviteInfo.getGroupId(), inviteInfo.getGroupName())
            .withPreviousPage("OrgInvite".equals(callLog.getType()) ? "acceptGroup" : "joinGroup");
    }

    private void openPersonChat(Person person) {
        NavigationUtils.openChat(requireContext(), person);
    }

    private void onJoinError(Throwable throwable) {
        enableJoinButton();
    }

    /**
     * The network check comes first, so a failure while offline shows the generic error whatever
     * the server said. Otherwise the exception message is matched against server codes, e.g. a
     * message containing "org_id_invalid" shows the organization-deleted tip, and unmatched
     * messages fall back to the generic error.
     */
    private ObservableSource<Person> buildErrorDialog(Throwable throwable) {
        String error;
        if (!MtcDelegate.isNetAvailable()) {
            error = getString(StringIds.system_error);
        } else if (ListUtils.containsAny(throwable.getMessage(), "add_already_exist", "target_type_granted")) {
            error = getString(StringIds.tip_group_joined);
        } else if (ListUtils.containsAny(throwable.getMessage(), "invoker_not_belong_to_org")) {
            error = getString(StringIds.tip_maybe_not_organization_member);
        } else if (ListUtils.containsAny(throwable.getMessage(), "group_id_deleted", "org_id_invalid")) {
            error = getString(StringIds.tip_organization_deleted);
        } else {
            error = getString(StringIds.system_error);
        }
        return new ConfirmDialog.Builder(this)
            .setTitle(getString(StringIds.error))
            .setMessage(error)
            .setConfirmText(getString(StringIds.ok))
            .build()
            .observe()
            .flatMap(GroupJoinFragment::createDialogResult);
    }

    /**
     * Ignores which button closed the dialog and emits nothing, so the error path never reaches
     * openPersonChat.
     */
    public static ObservableSource createDialogResult(Boolean b) {
        return Observable.empty();
    }

    private void onJoinStart(Disposable disposable) {
        disableJoinButton();
    }

    public boolean isProcessing() {
        return joinButton.isLoading();
    }

    /**
     * The close button is disabled together with the join button, so the dialog cannot be closed
     * through it while a request runs.
     */
    public final void disableJoinButton() {
        closeButton.setEnabled(false);
        joinButton.startLoading();
    }

    public final void enableJoinButton() {
        closeButton.setEnabled(true);
        joinButton.stopLoading();
    }

    @Override
    public String getTrackFrom() {
        return "groupJoinPreview";
    }
}
