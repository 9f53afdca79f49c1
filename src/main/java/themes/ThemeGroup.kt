/*
 * Describes one row of the theme list and picks its view type from which field is set.
 */
package themes

import com.chad.library.adapter.base.entity.MultiItemEntity
import task.queue.ThemeStyle

internal class ThemeGroup(
    val type: Int = 0,
    val kind: Int = 0,
    val items: List<ThemeStyle>? = null
) : MultiItemEntity {

    /**
     * type wins over kind: type 3 with kind 2 gives 1, kind alone gives 2, and both zero give 3.
     */
    override fun getItemType(): Int {
        return if (type != 0) {
            1
        } else if (kind != 0) {
            2
        } else {
            3
        }
    }

    companion object
}
