package app.listener

import popup.d_2

/**
 * action is a code from 1 to 6 set by MomentMorePopupPresenter. label is only passed for action 1,
 * where it holds the emoji.
 */
class PopupMenuItem(val popupWindow: d_2, val action: Int, val label: String? = null) {

    companion object {
    }
}
