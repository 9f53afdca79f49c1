/*
 * Shows and removes a single message dialog whose optional text and cancel setting travel in its
 * argument bundle. Every show helper in the companion ends in showDialog, which builds that bundle
 * and hands the dialog class to FragmentDialogs. Fragment callers go through the fragment's child
 * manager and activity callers through the activity's support manager. The lookup and dismiss
 * helpers find the dialog by its class's full name as tag, so a dismiss has to target the same
 * kind of owner as the show before it. onViewCreated reads the bundle back to fill the text and
 * set cancelability.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.context.findActivity
import app.dialog3.FragmentDialogs
import app.res.R

class MessageDialogFragment : BaseConfirmDialogFragment() {
    companion object {
        fun showInFragment(fragment: Fragment) {
            // An empty string counts as blank, so onViewCreated leaves the message view as the
            // layout defines it, and this dialog cannot be cancelled.
            showInFragmentWithMessage(fragment, "")
        }

        fun showInFragmentWithMessage(fragment: Fragment, message: String) {
            showInFragmentCancelable(fragment, message, false)
        }

        /** A progress dialog with the message, not cancelable unless asked. */
        @JvmOverloads
        fun showProgress(fragment: Fragment, message: String, cancelable: Boolean = false) {
            showInFragmentCancelable(fragment, message, cancelable)
        }

        /** A cancelable dialog with no message. */
        fun showInFragmentCancelable(fragment: Fragment) {
            showInFragmentCancelable(fragment, "", true)
        }

        /**
         * These defaults make the dialog cancelable, while the show overloads further down default
         * to not cancelable, so the same arguments give different behaviour depending on which
         * name is called.
         */
        fun showInFragmentCancelable(fragment: Fragment, message: String = "", cancelable: Boolean = true) {
            val context = fragment.requireContext()
            val fragmentManager = fragment.childFragmentManager
            showDialog(context, fragmentManager, message, cancelable)
        }

        fun showLoading(activity: FragmentActivity) {
            showLoading(activity, "")
        }

        fun showLoading(activity: FragmentActivity, message: String) {
            showInActivityCancelable(activity, message, false)
        }

        fun showInActivityCancelable(activity: FragmentActivity, message: String, cancelable: Boolean = true) {
            val fragmentManager = activity.supportFragmentManager
            showDialog(activity, fragmentManager, message, cancelable)
        }

        /**
         * The message may be null here. Null and blank both leave the text untouched later, and
         * the two keys must match the ones read in onViewCreated.
         */
        private fun showDialog(context: Context, fragmentManager: FragmentManager, message: String?, cancelable: Boolean) {
            val args = bundleOf(
                "arg_message" to message,
                "arg_cancelable" to cancelable
            )
            FragmentDialogs.showDialog(context, MessageDialogFragment::class.java, fragmentManager, args)
        }

        fun isShowingInFragment(fragment: Fragment): Boolean {
            val fragmentManager = fragment.childFragmentManager
            // This is true only while a fragment sits under the class-name tag in this fragment's
            // child manager. A dialog shown through the activity's support manager is not found
            // here.
            return fragmentManager.findFragmentByTag(MessageDialogFragment::class.java.name) != null
        }

        fun dismiss(fragment: Fragment) = dismissFromFragment(fragment)

        fun dismissFromFragment(fragment: Fragment) {
            val fragmentManager = fragment.childFragmentManager
            dismissByManager(fragmentManager)
        }

        fun dismissFromActivity(activity: FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            MessageDialogFragment.dismissByManager(fragmentManager)
        }

        /** Shown as the loading dialog: show and dismiss under the names that its callers use. */
        @JvmOverloads
        fun show(fragment: Fragment, message: String = "", cancelable: Boolean = false) =
            showInFragmentCancelable(fragment, message, cancelable)

        @JvmOverloads
        fun show(activity: FragmentActivity, message: String = "", cancelable: Boolean = false) =
            showInActivityCancelable(activity, message, cancelable)

        fun dismiss(activity: FragmentActivity) = dismissFromActivity(activity)

        fun dismissProgress(fragment: Fragment) = dismissFromFragment(fragment)

        fun dismissLoading(activity: FragmentActivity) = dismissFromActivity(activity)

        // The activity forms under the names the share sender calls.
        fun showProgress(activity: FragmentActivity, message: String, cancelable: Boolean) =
            showInActivityCancelable(activity, message, cancelable)

        /** The message with an OK button; emits true once it is closed with OK. */
        fun showMessage(context: Context, message: String): io.reactivex.rxjava3.core.Observable<Boolean> =
            app.dialog2.ConfirmDialog.Builder(context.findActivity() as FragmentActivity).setMessage(message).build().rxShow()

        /**
         * Does nothing when no fragment holds the tag, so repeated or early dismiss calls are
         * harmless. commitAllowingStateLoss lets the removal go through even after the owner's
         * state was saved, where a plain commit would throw.
         */
        private fun dismissByManager(fragmentManager: FragmentManager) {
            val fragment = fragmentManager.findFragmentByTag(MessageDialogFragment::class.java.name)
            if (fragment != null) {
                fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun getTrackFrom(): String = ""

    /**
     * The layout must contain a TextView with id tv_message, because onViewCreated looks it up by
     * that id.
     */
    override fun getLayoutId(): Int = R.layout.dialog_message

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val message = requireArguments().getString("arg_message")
        // Both null and whitespace-only messages skip this block. The view's visibility is only
        // ever switched on here, never off.
        if (message != null && !message.isBlank()) {
            with(view.findViewById<TextView>(R.id.tv_message)) {
                text = message
                isVisible = true
            }
        }
        // getBoolean yields false when the key is absent, so a bundle without it gives a dialog
        // that cannot be cancelled.
        val cancelable = requireArguments().getBoolean("arg_cancelable")
        isCancelable = cancelable
    }
}
