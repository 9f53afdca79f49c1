/*
 * A dialog card that shows one person and lets the user send a friend request or open that
 * person's detail card. show replaces any dialog already shown under the same tag. onViewCreated
 * reads the person, binds it, and wires the title, the send button and the avatar. The trackCancel
 * flag is cleared on success or when details are opened, and it decides whether a dismissal is
 * logged as a cancel.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import analytics.InviteInfoTracking
import com.zenrimex.cyvabex.model.Person
import app.databinding.PersonBinding
import app.dialog.BaseConfirmDialogFragment
import app.friend.AddFriendLauncher
import app.res.ResourceIds2

class InviteInfoFragment : BaseConfirmDialogFragment() {

  companion object {
    fun show(activity: FragmentActivity, person: Person): InviteInfoFragment {
      val fm = activity.supportFragmentManager
      val exists = fm.findFragmentByTag(InviteInfoFragment::class.java.name)
      (exists as InviteInfoFragment?)?.dismiss()
      return InviteInfoFragment().apply {
        arguments = bundleOf("arg_person" to person)
        show(fm, InviteInfoFragment::class.java.name)
      }
    }
  }

  private lateinit var person: Person
  /**
   * Stays true unless a positive add result or the detail click clears it. onDismiss logs a cancel
   * only while it holds.
   */
  private var trackCancel = true

  override fun getTrackFrom(): String {
    return "inviteInfo"
  }

  override fun getLayoutId(): Int {
    return ResourceIds2.fragment_invite_info
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    if (trackCancel) InviteInfoTracking.trackAction("cancel")
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    InviteInfoTracking.trackShow()
    arguments?.let {
      person = BundleCompat.getParcelable(it, "arg_person", Person::class.java)!!
    }
    val binding = DataBindingUtil.bind<PersonBinding>(view)
    if (binding != null) {
      binding.person = person
      binding.titleText.setOnClickListener { onCancelClicked(it) }
      binding.sendButton.setOnClickListener { v -> onConfirmClicked(binding, v) }
      binding.avatarView.setOnClickListener { onDetailClicked(it) }
    }
  }

  private fun onCancelClicked(view: View) {
    dismiss()
  }

  private fun onConfirmClicked(binding: PersonBinding, view: View) {
    AddFriendLauncher(this)
        .addFriendWithCallbacks(person, this, { onAddStarted(binding) }, { onAddFinished(binding) })
        .doOnNext { onAddResult(it) }
        .subscribe()
  }

  private fun onAddStarted(binding: PersonBinding) {
    InviteInfoTracking.trackAction("add")
    binding.sendButton.startLoading()
    // The dialog cannot be dismissed while the add request runs. onAddFinished restores this.
    isCancelable = false
  }

  private fun onAddFinished(binding: PersonBinding) {
    binding.sendButton.stopLoading()
    isCancelable = true
  }

  private fun onAddResult(code: Int) {
    // Only a positive code closes the dialog. A result of 0 or -1 keeps it open, and a later
    // dismissal is still logged as a cancel.
    if (code > 0) {
      trackCancel = false
      dismiss()
    }
  }

  private fun onDetailClicked(view: View) {
    trackCancel = false
    InviteInfoTracking.trackAction("detail")
    JTRelationDetailsSupportFragment.start(requireActivity(), person)
    dismiss()
  }
}
