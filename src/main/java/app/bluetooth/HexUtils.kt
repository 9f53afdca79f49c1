/*
 * Formats bytes as two-digit uppercase hex, joined by an optional separator.
 */
package app.bluetooth

internal fun ByteArray.toHexString(separator: String = ""): String {
    return joinToString(separator) { it.toHex() }
}

internal fun Byte.toHex(): CharSequence {
    return String.format("%02X", this)
}
