/*
 * Checks DurationFormatter's age and seconds conversions, using dates computed from the current
 * time with Calendar.
 */
package app.util2

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class DurationFormatterTest {

    /**
     * Goes back the given whole years, then forward by days. With +1 day the birthday is still to
     * come, so 13 years gives age 12.
     */
    private fun yearsAgo(years: Int, days: Int): Long = Calendar.getInstance().apply {
        add(Calendar.YEAR, -years)
        add(Calendar.DAY_OF_YEAR, days)
    }.timeInMillis

    @Test
    fun theAgeCountsAYearOnlyOnceTheBirthdayHasCome() {
        assertEquals(13, DurationFormatter.getAge(yearsAgo(13, 0)))
        assertEquals(13, DurationFormatter.getAge(yearsAgo(13, -1)))
        assertEquals(12, DurationFormatter.getAge(yearsAgo(13, 1)))
    }

    @Test
    fun elapsedTimesBecomeWholeSecondsNeverNegative() {
        assertEquals(1L, DurationFormatter.millisToSeconds(1999L))
        assertEquals(0L, DurationFormatter.toSeconds(-5L))
        assertEquals(Int.MAX_VALUE, DurationFormatter.clampDuration(Long.MAX_VALUE))
        assertEquals(1_800_000L, DurationFormatter.progressToPosition(3_600_000L * 500))
    }
}
