package menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One entry of a chat message's long-press popup: the action id, its title and its icon. */
data class PopupItem(val id: Int, @StringRes val title: Int, @DrawableRes val icon: Int)
