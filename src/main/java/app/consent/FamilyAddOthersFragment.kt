/*
 * Shows the user's family ID with two actions: inviting members to a server group, and sharing the
 * ID through a dialog. The ID comes from the profile cache when it is already there; otherwise it
 * is fetched by a sync while a loading state is shown. Each click stream and the sync stream are
 * bound to DESTROY_VIEW, so they are disposed with the view. The group is looked up lazily, on
 * first use, from the "arg_group_id" argument.
 */
package app.consent

import account.AccountLoginFlows
import account.ViewClickObservables
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import app.binding2.ViewBindingDelegate
import app.config3.Description
import app.config3.Notice
import app.dialog2.DialogLauncher
import app.group2.ServerGroupQueries
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.family.JTFamilyUtils
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.group.UiGroupHelper
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyAddOthersBinding
import ids.BrIds
import ids.StringIdConstants

class FamilyAddOthersFragment : BaseLayoutFragment2(BrIds.fragmentSupportFamilyAddOthers) {

    override fun getClassName() = "JTFamilyAddOthersSupportFragment"
    override fun getSupportHideSoftInput() = false
    override fun getTrackFrom() = ""
    override fun getSupportToolbar(): MaterialToolbar? = binding.toolbar

    val binding: FragmentSupportFamilyAddOthersBinding by ViewBindingDelegate()
    /**
     * Resolved on first access, which here is the first invite click. The !! operators throw if
     * the argument is absent or no matching group exists in the main realm.
     */
    val group: ServerGroup by lazy {
        ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), requireArguments().getString("arg_group_id")!!)!!
    }

    @SuppressLint("CheckResult")
    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // A null cached ID throws here. An empty string means the ID has not been synced yet,
        // which triggers the sync branch below.
        val cachedFamilyId = JTProfileManager.getInstance().familyId!!
        if (cachedFamilyId.isNotEmpty()) {
            binding.setFamilyId(JTFamilyUtils.formatFamilyId(cachedFamilyId))
            binding.setLoading(false)
        } else {
            // After the sync, the ID is re-read from the profile manager rather than taken from
            // the sync result. Empty values are filtered out, so only a real ID reaches the
            // binding.
            AccountLoginFlows.syncFamilyId()
                .map { JTProfileManager.getInstance().familyId }
                .startWithItem("")
                .filter { it.isNotEmpty() }
                .doOnNext { familyId ->
                    binding.setFamilyId(JTFamilyUtils.formatFamilyId(familyId!!))
                }
                .doOnSubscribe {
                    // Runs before any emission: it clears any shown ID and turns the spinner on.
                    // doFinally turns it off again on completion, error or disposal.
                    binding.setFamilyId("")
                    binding.setLoading(true)
                }
                .doFinally { binding.setLoading(false) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }
        // flatMap merges the inner streams, so a second accepted click while an invite is still
        // running starts another invite in parallel.
        ViewClickObservables.throttledClicks(binding.tvInvite)
            .flatMap {
                UiGroupHelper.inviteMembers(this, group)
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.tvShare)
            .flatMap {
                val title = getString(StringIdConstants.shareTitle)
                // The three description lines carry the app name, the formatted family ID and the
                // raw family ID, in that order.
                val description = Description.DescriptionBuilder(
                    getString(StringIdConstants.shareDescriptionFirst, getString(StringIdConstants.shareDescriptionAppName)),
                    getString(
                        StringIdConstants.shareDescriptionSecond,
                        JTFamilyUtils.formatFamilyId(JTProfileManager.getInstance().familyId)
                    ),
                    getString(
                        StringIdConstants.shareDescriptionThird,
                        JTProfileManager.getInstance().familyId
                    )
                ).build()
                val notice = Notice.NoticeBuilder(2, description).build()
                // The dialog's result stream, passed through the launcher's activity transformer,
                // becomes the inner stream for each share click.
                DialogLauncher.Builder(this, title, notice)
                    .build().observeResult().compose(DialogLauncher.createTransformer(requireActivity()))
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    companion object
}
