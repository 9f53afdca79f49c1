/*
 * Value emitted for a popup click: the popup, a numeric action code and an optional label.
 */
package app.listener

import com.zyyoona7.popup.EasyPopup

class PopupMenuItem(val popupWindow: EasyPopup, val action: Int, val label: String? = null) {

    companion object {
    }
}
