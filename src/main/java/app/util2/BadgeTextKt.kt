/*
 * Shows counts from 1 to 99 as they are, 100 or more as "99+", and zero or negatives as empty
 * text.
 */
package app.util2

import android.widget.TextView

fun TextView.setBadgeCount(count: Int) {
    text = when (count) {
        in 1..99 -> count.toString()
        in 100..Int.MAX_VALUE -> "99+"
        else -> ""
    }
}
