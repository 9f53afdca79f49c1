/*
 * Represents one row of a sectioned emoji list, either a header string or a single emoji, and tags
 * each row with its category key.
 */
package app.state

import com.chad.library.adapter.base.entity.SectionEntity

class EmojiSection : SectionEntity<CharSequence> {
    val categoryKey: String
    constructor(isHeader: Boolean, header: String, categoryKey: String) : super(isHeader, header) {
        this.categoryKey = categoryKey
    }

    constructor(emoji: CharSequence, categoryKey: String) : super(emoji) {
        this.categoryKey = categoryKey
    }
}
