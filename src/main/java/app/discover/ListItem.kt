package app.discover

import com.zenrimex.cyvabex.model.Person

/**
 * One row of the discover tab: its type (1 moments, 2 kids tube, 3 parent account, 4 live
 * location), icon, name and description, and for moments the latest friend and the count of
 * interactions that the row shows.
 */
class ListItem(
    val type: Int,
    val iconRes: Int,
    val nameStringRes: Int,
    val descriptionStr: String,
) {
    var personOrNull: Person? = null
    var interactCount: Long = 0
}
