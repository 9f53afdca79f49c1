package app.util2

import android.content.Context
import android.text.format.DateUtils
import java.util.Calendar

/**
 * Durations and ages: media lengths shown as "m:ss" (or "h:mm:ss"), millisecond values in
 * seconds, and a person's age in whole years from the birthday.
 */
object DurationFormatter {

    /** People of this age or younger count as kids. */
    const val KIDS_MAX_AGE = 12

    /** Sign-up outside kids mode needs an age above this. */
    @JvmField
    val minAge = KIDS_MAX_AGE

    @JvmStatic
    fun format(context: Context, millis: Long): String = DateUtils.formatElapsedTime(toSeconds(millis))

    @JvmStatic
    fun formatDuration(context: Context, millis: Long): String = format(context, millis)

    /** Whole seconds, rounded down; a negative value gives 0. */
    @JvmStatic
    fun toSeconds(millis: Long): Long = maxOf(0L, millis) / 1000L

    @JvmStatic
    fun millisToSeconds(millis: Long): Long = toSeconds(millis)

    /** Whole seconds of an elapsed time, at least 0 and at most Int.MAX_VALUE. */
    @JvmStatic
    fun clampDuration(millis: Long): Int = toSeconds(millis).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()

    /** A seek bar runs from 0 to 1000: duration times progress, over 1000, is the position. */
    @JvmStatic
    fun progressToPosition(durationTimesProgress: Long): Long = durationTimesProgress / 1000L

    /** Full years from the birthday to today; the year is not full before the birthday comes. */
    @JvmStatic
    fun getAge(birthdayMillis: Long): Int {
        val birth = Calendar.getInstance().apply { timeInMillis = birthdayMillis }
        val now = Calendar.getInstance()
        var age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
        val month = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
        if (month < 0 || month == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) age--
        return age
    }

    @JvmStatic
    fun calculateAge(birthdayMillis: Long): Int = getAge(birthdayMillis)
}
