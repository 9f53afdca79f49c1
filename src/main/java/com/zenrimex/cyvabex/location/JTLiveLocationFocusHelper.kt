package com.zenrimex.cyvabex.location

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing

/**
 * Shows one focused sharing over the live-location page: a JTLiveLocationFocusView placed below
 * the view given to show (the toolbar) in that view's parent, kept in step with the page's list,
 * and removed when it closes itself or back is pressed.
 */
class JTLiveLocationFocusHelper(
    private val fragment: JTLiveLocationSupportFragment,
    private val sharing: JTLiveLocationSharing,
    private val onSharingChanged: (JTLiveLocationSharing, JTLiveLocationSharing) -> Unit,
    private val onSharingRemoved: (JTLiveLocationSharing) -> Unit
) {
    private var focusView: JTLiveLocationFocusView? = null
    private var onClose: (() -> Unit)? = null

    fun show(anchorId: Int, onClose: () -> Unit) {
        this.onClose = onClose
        val anchor = fragment.requireView().findViewById<View>(anchorId)
        val parent = anchor.parent as ViewGroup
        val view = JTLiveLocationFocusView(fragment, sharing, onSharingChanged, onSharingRemoved) { close() }
        if (parent is ConstraintLayout) {
            val params = ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.topToBottom = anchorId
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            parent.addView(view, params)
        } else {
            parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        focusView = view
    }

    /** Back closes a shown focus view and is then consumed. */
    fun handleBackPressed(): Boolean {
        if (focusView == null) return false
        close()
        return true
    }

    fun onConfigurationChanged() {
        focusView?.requestLayout()
    }

    fun updateSharings(sharings: List<JTLiveLocationSharing>) {
        focusView?.updateFocusSharingFromList(sharings)
    }

    fun updateMySharing(sharings: List<JTLiveLocationSharing>) {
        focusView?.onSharingListUpdated(sharings)
    }

    private fun close() {
        val view = focusView ?: return
        focusView = null
        (view.parent as? ViewGroup)?.removeView(view)
        onClose?.invoke()
    }
}
