/*
 * Backs a support-group management screen with two controls: a switch that sets the group's
 * permission and a throttled action that hands ownership to a chosen member. Both paths copy the
 * group out of the main Realm, check the network and send a GroupRequests call. Only after that
 * call do they mirror the change in the local database with an async transaction and resend a call
 * log. The transfer path also shows a progress dialog, which doFinally dismisses on success or
 * failure, and it pops the fragment once the local roles are saved.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportGroupManagerBinding
import app.group.GroupTasks
import app.group.MessageSender
import account.GroupRequests
import account.ViewClickObservables
import account.NetworkTransformers
import app.message.MainRealmHolder
import app.lifecycle.LifecycleEvent
import app.group2.ServerGroupQueries
import app.group2.findMemberByUid
import app.group2.getMemberDisplayName
import app.util2.GroupCallLogFactory
import app.util2.MessageUtils
import app.util2.setItemBackground
import app.util2.setListItemBackground
import app.binding2.ViewBindingDelegate
import app.dialog.MessageDialogFragment
import app.group3.PeopleGroup
import io.realm.Realm
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource

class SupportGroupManagerFragment : BaseLayoutFragment2(R.layout.fragment_support_group_manager) {
    private val binding: FragmentSupportGroupManagerBinding by ViewBindingDelegate()
    /**
     * Loaded on first access, after newInstance has set the arguments; both !! in loadGroup make a
     * missing id or an unknown group throw rather than yield null.
     */
    private val group by lazy(::loadGroup)

    companion object {

        // loadGroup reads the group id back from the same "key_group_id" argument set here.
        fun newInstance(serverGroupId: String): SupportGroupManagerFragment {
            return SupportGroupManagerFragment().apply {
                arguments = bundleOf("key_group_id" to serverGroupId)
            }
        }
    }

    private fun loadGroup(): ServerGroup {
        val realm = MainRealmHolder.obtainMainRealm()
        val groupId = requireArguments().getString("key_group_id")!!
        return ServerGroupQueries.findServerGroup(realm, groupId)!!
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Only status 0 shows the switch as on; 2 and any other value show it off.
        binding.switchButton.isChecked = group.status == 0
        binding.switchButton.setOnCheckedChangeListener { _, isChecked ->
            applyPermission(isChecked)
        }
        // Throttling keeps a quick double tap from opening two member pickers, and the
        // subscription ends when the view is destroyed.
        ViewClickObservables.throttledClicks(binding.tvTransferOwnership)
            .doOnNext { chooseTransferTarget() }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        binding.clInvitationApproval.setListItemBackground(false)
        binding.tvTransferOwnership.setItemBackground()
    }

    private fun chooseTransferTarget() {
        val realm = MainRealmHolder.obtainMainRealm()
        // An unmanaged copy lets performOwnershipTransfer change member roles without a write
        // transaction, leaving the stored group untouched until the server call returns.
        val group = realm.copyFromRealm(this.group)
        // Any error from the picker, the dialog step or the request shows one failure message and
        // ends the chain empty; doFinally then hides the progress dialog in every outcome.
        UiGroupHelper.selectMember(this, group)
            .flatMap { selected -> performOwnershipTransfer(group, this, selected) }
            .doOnError { showError(it) }
            .onErrorResumeWith(Observable.empty())
            .doFinally { hideProgress(this) }
            .subscribe()
    }

    private fun applyPermission(isChecked: Boolean) {
        val realm = MainRealmHolder.obtainMainRealm()
        val group = realm.copyFromRealm(this.group)
        val targetStatus = if (isChecked) 0 else 2
        // Example: checking the switch on a group with status 0 gives target 0 and returns here
        // with no request; unchecking it gives 2, which differs, so the request is sent. A status
        // of 1 differs from both targets.
        if (targetStatus == group.status) return
        // Errors end the chain empty, so updateGroupPermission runs only after setProperties emits
        // a response.
        Observable.just(targetStatus)
            .compose(NetworkTransformers.checkNetwork())
            .flatMap { status -> updatePermission(group, targetStatus, status) }
            .onErrorResumeWith(Observable.empty())
            .doOnNext { updateGroupPermission(group, targetStatus, it) }
            .subscribe()
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName(): String = "JTGroupManagerSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = ""
}

private fun SupportGroupManagerFragment.showError(it: Throwable) {
    MessageUtils.showErrorMessage(R.string.transfer_ownership_failed)
}

private fun SupportGroupManagerFragment.confirmTransfer(
    group: ServerGroup,
    newOwner: ServerMember,
    from: SupportGroupManagerFragment,
    status: String
): ObservableSource<*> {
    // Emits one value so that confirmRemoveMember runs as a side effect of the stream after the
    // relation request.
    return Observable.just(true)
        .doOnNext { confirmRemoveMember(group, newOwner, from, it) }
}

private fun SupportGroupManagerFragment.confirmTransferStep(
    group: ServerGroup,
    roleJson: String,
    newOwner: ServerMember,
    from: SupportGroupManagerFragment,
    status: String
): ObservableSource<*> {
    // Sends the role JSON for the group; the block passed to wrapGroupRequest receives its result
    // and leads to the local role update.
    return GroupRequests.setRelations(group.id, roleJson)
        .compose(GroupTasks.wrapGroupRequest(group.id) { result ->
            confirmTransfer(group, newOwner, from, result)
        })
}

private fun SupportGroupManagerFragment.confirmRemoveMember(
    group: ServerGroup,
    newOwner: ServerMember,
    from: SupportGroupManagerFragment,
    result: Boolean?
) {
    // The transaction runs on a background Realm, so updateMemberRolesInRealm looks the group up
    // again by id instead of using the passed object; the success callback runs only if the
    // transaction completes.
    MainRealmHolder.obtainMainRealm().executeTransactionAsync({ realm ->
        updateMemberRolesInRealm(group, newOwner, realm)
    }, io.realm.Realm.Transaction.OnSuccess { removeMemberAndClose(group, newOwner, from) })
}

private fun SupportGroupManagerFragment.updateMemberRolesInRealm(
    group: ServerGroup,
    newOwner: ServerMember,
    realm: Realm
) {
    // A group deleted meanwhile makes the transaction a no-op, but it still commits, so the
    // success callback still sends the log and pops.
    val serverGroup = ServerGroupQueries.findServerGroup(realm, group.id) ?: return
    val userId = JTProfileManager.getInstance().ueUid
    // Same values as performOwnershipTransfer: the current user's member gets 259 and the chosen
    // member 257; a missing member throws inside the transaction, so OnSuccess does not run.
    val newOwnerHost = findMemberByUid(serverGroup, userId)!!
    newOwnerHost.relationType = 259
    val master = findMemberByUid(serverGroup, newOwner.uid)!!
    master.relationType = 257
}

private fun SupportGroupManagerFragment.removeMemberAndClose(
    group: ServerGroup,
    newOwner: ServerMember,
    from: SupportGroupManagerFragment
) {
    // Logs the transfer with the new owner's uid and display name before leaving the screen.
    MessageSender.resendLog(
        GroupCallLogFactory.groupTransferOwnershipLog(
            JTApp.context,
            group,
            newOwner.uid,
            getMemberDisplayName(newOwner)
        )
    )
    from.pop()
}

private fun SupportGroupManagerFragment.performOwnershipTransfer(
    group: ServerGroup,
    from: SupportGroupManagerFragment,
    list: PeopleGroup
): ObservableSource<*> {
    // Swap relation types between the current user and the selected member
    val userId = JTProfileManager.getInstance().ueUid
    // Roles change on the unmanaged copy from chooseTransferTarget; only the first selected person
    // is used, and a failed cast or lookup throws inside flatMap, which routes it to the caller's
    // error handling.
    val oldOwner = findMemberByUid(group, userId)!!
    oldOwner.relationType = 259
    val newOwner = findMemberByUid(group, (list.people[0] as Person).uid)!!
    newOwner.relationType = 257
    // Example: the body is {"ListToUpdate": [...]} built from the two changed members, old owner
    // first.
    val roleJson = JSONObject()
        .put(
            "ListToUpdate",
            GroupTasks.buildMemberJsonArray(listOf(oldOwner, newOwner))
        )
        .toString()

    // The progress dialog appears when this value is emitted, before the network check, so a
    // failed check still reaches doFinally in chooseTransferTarget, which hides it.
    val result = Observable.just(roleJson)
        .doOnNext { showMessageDialog(from, it) }

    return result
        .compose(NetworkTransformers.checkNetwork())
        .flatMap { confirmTransferStep(group, roleJson, newOwner, from, it) }
}

private fun SupportGroupManagerFragment.showMessageDialog(from: SupportGroupManagerFragment, it: String) {
    MessageDialogFragment.showProgress(
        from,
        from.getString(R.string.transfer_ownership_progress)
    )
}

private fun SupportGroupManagerFragment.hideProgress(from: SupportGroupManagerFragment) {
    MessageDialogFragment.dismissFromFragment(from)
}

private fun SupportGroupManagerFragment.updatePermission(
    group: ServerGroup,
    targetStatus: Int,
    status: Int?
): ObservableSource<String> {
    // The request body holds only the target status, for example {"Permission":2} when the switch
    // is turned off.
    val properties = JSONObject()
        .put("Permission", targetStatus)
        .toString()
    return GroupRequests.setProperties(group.id, properties)
}

private fun SupportGroupManagerFragment.updateGroupPermission(
    group: ServerGroup,
    targetStatus: Int,
    it: String
) {
    // The local record changes only after the server responds, and the invitation-approval log is
    // resent only once that write succeeds.
    MainRealmHolder.obtainMainRealm().executeTransactionAsync({ realm ->
        ServerGroupQueries.updateMemberCount(realm, group.id, targetStatus)
    }, io.realm.Realm.Transaction.OnSuccess {
        MessageSender.resendLog(GroupCallLogFactory.groupInvitationApprovalLog(JTApp.context, group, targetStatus))
    })
}
