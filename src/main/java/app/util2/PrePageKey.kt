/*
 * Pairs a page id with the previous page's name, compared by value.
 */
package app.util2

data class PrePageKey(val pageId: Int, val prePageName: String)
