package com.zenrimex.cyvabex.im

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu

/** The chat screen's popup menu items are handled as its options menu items. */
class MenuActionCallback(private val fragment: ChatSupportFragment) : PopupMenu.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem): Boolean = fragment.onOptionsItemSelected(item)
}
