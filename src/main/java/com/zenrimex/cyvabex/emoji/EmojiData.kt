package com.zenrimex.cyvabex.emoji

import android.content.Context
import java.util.Locale

/**
 * The emoji of the pickers, by category, in the order of the pickers' tabs. Each category is
 * read from its Unicode block; flags are the regional-indicator pairs of the ISO countries.
 */
object EmojiData {

    /**
     * [titleRes] is the string resource of the category's header.
     */
    class EmojiCategory(val key: String, val titleRes: Int, val emojis: List<CharSequence>)

    private val blocks = linkedMapOf(
        "smileys_people" to listOf(0x1F600..0x1F64F, 0x1F910..0x1F92F),
        "animals" to listOf(0x1F400..0x1F43F, 0x1F980..0x1F99F),
        "food_drink" to listOf(0x1F345..0x1F37F, 0x1F950..0x1F96F),
        "activity" to listOf(0x1F3A0..0x1F3D3),
        "travel_places" to listOf(0x1F680..0x1F6C5, 0x1F3D4..0x1F3F0),
        "objects" to listOf(0x1F4A0..0x1F4FC),
        "symbols" to listOf(0x1F500..0x1F53D, 0x2648..0x2653),
        "flags" to emptyList())

    private var titles: Map<String, Int> = emptyMap()

    private val emojis: Map<String, List<CharSequence>> by lazy {
        blocks.mapValues { (key, ranges) ->
            if (key == "flags") flags() else ranges.flatMap { range ->
                range.filter { Character.getType(it) == Character.OTHER_SYMBOL.toInt() }
                    .map { String(Character.toChars(it)) }
            }
        }
    }

    /**
     * Resolves each category's title, "emoji_<key>" among the app's strings.
     */
    @JvmStatic
    fun init(context: Context) {
        titles = blocks.keys.associateWith {
            context.resources.getIdentifier("emoji_$it", "string", context.packageName)
        }
    }

    /**
     * A new list on each call, so a caller may add its own categories to it.
     */
    @JvmStatic
    fun getCategories(): MutableList<EmojiCategory> =
        blocks.keys.mapTo(ArrayList()) { EmojiCategory(it, titles[it] ?: 0, emojis.getValue(it)) }

    private fun flags(): List<CharSequence> = Locale.getISOCountries().map { code ->
        code.uppercase(Locale.ROOT).map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }
}
