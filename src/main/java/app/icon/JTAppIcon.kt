/*
 * Immutable value record of two icon resource ids, a component string, a track id and a flag.
 */
package app.icon

data class JTAppIcon(val previewIconResId: Int, val appIconResId: Int, val component: String, val trackId: Int, val requestVip: Boolean)
