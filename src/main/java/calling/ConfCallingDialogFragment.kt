/*
 * Shows a bottom-sheet dialog that lists the participants of a conference call and lets the user
 * join it. When the view is created, it reads the ConfQuery from the arguments and watches the
 * matching server group in the main Realm, closing the sheet once that result set becomes empty.
 * It then binds the title, the participant list and the throttled click streams, which are
 * disposed when the view is destroyed. Joining runs a chain: a confirm dialog, then a video or
 * audio permission request, then a busy check, then the actual join.
 */
package calling

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import app.binding2.ViewBindingDelegate
import app.dialog.BaseConfirmDialogFragment
import app.dialog2.ConfirmDialog
import app.group.ConfManager
import app.group2.ServerGroupQueries
import app.group2.findMemberByUid
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import app.util2.ActivityUtil
import util.PermissionHelper
import app.util2.ViewUtils
import account.ViewClickObservables
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.conf.bean.ConfParticipant
import com.zenrimex.cyvabex.conf.bean.ConfQuery
import com.zenrimex.cyvabex.conf.calling.ConfCallingAdapter
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.talkie.TalkieHelper
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.cyvabex.R
import com.cyvabex.databinding.FragmentConfCallingDialogBinding
import com.cyvabex.ui.CallHelper
import io.realm.RealmResults

class ConfCallingDialogFragment : BaseConfirmDialogFragment(), BaseQuickAdapter.OnItemClickListener {

  companion object {
    /**
     * The query is stored under "key_conf_query", the same key that loadServerGroup reads back, so
     * the two keys must stay in step.
     */
    fun show(fm: FragmentManager, confQuery: ConfQuery) {
      val f = ConfCallingDialogFragment()
      val args = bundleOf(Pair("key_conf_query", confQuery))
      f.arguments = args
      f.show(fm, "JTConfCallingDialogFragment")
    }
  }

  private val binding: FragmentConfCallingDialogBinding by ViewBindingDelegate()

  private lateinit var serverGroupResults: RealmResults<ServerGroup>
  private lateinit var confQuery: ConfQuery

  override fun isBottomSheet(): Boolean = true

  override fun getLayoutId(): Int = R.layout.fragment_conf_calling_dialog

  override fun getTrackFrom(): String = "meetingCalling"

  private fun loadServerGroup() {
    // The !! throws if the fragment was created without that argument, so the dialog must be
    // opened through show.
    confQuery = BundleCompat.getParcelable(requireArguments(), "key_conf_query", ConfQuery::class.java)!!
    val realm = MainRealmHolder.obtainMainRealm()
    val groupId = confQuery.serverGroupId
    serverGroupResults = ServerGroupQueries.queryServerGroups(realm, groupId, true)
    // Realm calls this listener on each change to the results, which lets the sheet close when the
    // group disappears.
    serverGroupResults.addChangeListener(::dismissIfEmpty)
  }

  private fun bindViews() {
    ViewUtils.adjustDialogWidth(binding.content)

    // The close icon is tinted with the theme's primary text color only in light mode.
    if (!ActivityUtil.isDarkMode(this)) {
      binding.titleBar.ivClose.imageTintList = ColorStateList.valueOf(
        ContextCompat.getColor(requireContext(), ActivityUtil.resolveAttrResId(this, android.R.attr.textColorPrimary))
      )
    }
    // For example, with three participants in a video call, the video hint string is formatted
    // with "3".
    binding.titleBar.tvTitle.text = getString(
      if (confQuery.isVideo) R.string.meeting_calling_video_hint else R.string.meeting_calling_audio_hint,
      confQuery.participants.size.toString()
    )
    ConfCallingAdapter(confQuery.participants).apply {
      setOnItemClickListener(this@ConfCallingDialogFragment)
      bindToRecyclerView(binding.recyclerView)
    }

    // Each stream is throttled and unsubscribed at DESTROY_VIEW, so no click reaches a destroyed
    // view.
    ViewClickObservables.throttledClicks(binding.titleBar.ivClose).doOnNext(::dismissOnCloseClick).compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    ViewClickObservables.throttledClicks(binding.btnJoin).doOnNext(::onJoinClick).compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    ViewClickObservables.throttledClicks(binding.root).doOnNext(::dismissOnRootClick).compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
  }

  // Closes the dialog once the group is gone.
  private fun dismissIfEmpty(results: RealmResults<ServerGroup>) {
    if (results.isEmpty()) {
      dismiss()
    }
  }

  private fun dismissOnCloseClick(view: View) {
    dismiss()
  }

  private fun dismissOnRootClick(view: View) {
    dismiss()
  }

  private fun onJoinClick(view: View) {
    showConfirmDialog()
  }

  private fun showConfirmDialog() {
    // Only a confirm result (true) passes the first filter. The permission result then has to be
    // granted and the user must not already be busy before startConfCall runs.
    ConfirmDialog.Builder(this)
      .setMessage(getString(if (confQuery.isVideo) R.string.join_video_meeting_toast else R.string.join_audio_meeting_toast))
      .setConfirmText(getString(R.string.join_call))
      .setCancelText(getString(R.string.cancel))
      .build()
      .observe()
      .filter { it }
      .flatMap { selectParticipantSource(it) }
      .filter(::isParticipantChecked)
      .filter(::isParticipantBlocked)
      .doOnNext(::startConfCall)
      .subscribe()
  }

  /**
   * Picks the video or audio permission request from the call type.
   */
  private fun selectParticipantSource(accept: Boolean) =
    if (confQuery.isVideo) PermissionHelper.requestVideoPermissions(this) else PermissionHelper.requestAudioPermissions(this)

  private fun isParticipantChecked(state: PermissionHelper.PermissionState): Boolean = state.granted

  /**
   * Returns true, letting the join continue, only when CallHelper reports no busy call for this
   * group.
   */
  private fun isParticipantBlocked(state: PermissionHelper.PermissionState): Boolean = !CallHelper.checkCallBusy(
    requireContext(), confQuery.serverGroupId
  )

  private fun startConfCall(state: PermissionHelper.PermissionState) {
    // Ends any talkie session before joining the conference, then closes the sheet.
    TalkieHelper.endTalkie()
    ConfManager.getInstance().joinConf(confQuery)
    dismiss()
  }

  override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    // Returns early when the adapter holds no participant at that position.
    val participant = adapter.getItem(position) as ConfParticipant? ?: return
    val serverGroupRealm = MainRealmHolder.obtainMainRealm()
    val serverGroup = ServerGroupQueries.findServerGroup(serverGroupRealm, confQuery.serverGroupId)
    val activity = requireActivity()
    val person = participant.toJTPerson()
      .withFrom("Group")
      .withFromPage("meetingMembers")
      .withPreviousPage("chats")
      .withGroupName(serverGroup?.name)
      .putUserInfoMemberName(
        if (serverGroup != null) {
          val uid = JTProfileManager.getInstance().ueUid
          findMemberByUid(serverGroup, uid)?.name ?: JTProfileManager.getInstance().nickName
        } else {
          JTProfileManager.getInstance().nickName
        }
      )
    JTRelationDetailsSupportFragment.show(activity, person)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // loadServerGroup must run first, because bindViews reads confQuery, which is a lateinit.
    loadServerGroup()
    bindViews()
  }

  override fun onDestroyView() {
    // Removing the listeners stops later Realm changes from calling dismiss after the view is
    // gone.
    serverGroupResults.removeAllChangeListeners()
    super.onDestroyView()
  }
}
