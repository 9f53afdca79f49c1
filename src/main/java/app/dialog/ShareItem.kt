/*
 * A plain holder pairing an icon resource with a display name.
 */
package app.dialog

class ShareItem(val iconRes: Int, val name: String)
