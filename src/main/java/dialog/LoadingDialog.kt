package dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** A spinner shown over a screen while it waits for work to finish. */
class LoadingDialog : DialogFragment() {

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()

  companion object {
    private const val TAG = "LoadingDialog"

    @JvmStatic
    @JvmOverloads
    fun show(fragment: Fragment, cancelable: Boolean = false) {
      val manager = fragment.childFragmentManager
      if (manager.findFragmentByTag(TAG) != null || manager.isStateSaved) return
      LoadingDialog().also { it.isCancelable = cancelable }.show(manager, TAG)
    }

    @JvmStatic
    fun dismiss(fragment: Fragment) {
      if (!fragment.isAdded) return
      (fragment.childFragmentManager.findFragmentByTag(TAG) as? LoadingDialog)?.dismissAllowingStateLoss()
    }

    /** The same spinner over an activity, in its own fragment manager. */
    @JvmStatic
    @JvmOverloads
    fun show(activity: FragmentActivity, cancelable: Boolean = false) {
      val manager: FragmentManager = activity.supportFragmentManager
      if (manager.findFragmentByTag(TAG) != null || manager.isStateSaved) return
      LoadingDialog().also { it.isCancelable = cancelable }.show(manager, TAG)
    }

    @JvmStatic
    fun dismiss(activity: FragmentActivity) {
      (activity.supportFragmentManager.findFragmentByTag(TAG) as? LoadingDialog)?.dismissAllowingStateLoss()
    }
  }
}

/** The waiting dialog of the chat screen is the loading dialog. */
typealias WaitingDialog = LoadingDialog
