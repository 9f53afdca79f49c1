/*
 * Holds a search keyword with its priority and enabled flag as read-only values.
 */
package app.gif

class SearchKeyword(
    val keyword: String,
    val priority: Int,
    val enabled: Boolean
)
