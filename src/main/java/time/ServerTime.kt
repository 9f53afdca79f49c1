package time

import jd.TimestampSync

/**
 * The server's clock as this device sees it: the device clock moved by the offset that
 * [TimestampSync] measured against the server (no offset until it has synced once).
 */
object ServerTime {

    fun interface Clock {
        fun nowMillis(): Long
    }

    /** The server time now, in milliseconds. */
    @JvmField
    val clock = Clock { TimestampSync.getServerTime2() }

    @JvmStatic
    fun now(): Long = clock.nowMillis()

    @JvmStatic
    fun currentTimeMillis(): Long = now()

    /** How far the server clock is ahead of the device clock, in milliseconds. */
    @JvmStatic
    fun offsetMillis(): Long = now() - System.currentTimeMillis()

    /** The server time at the moment that the device clock showed [localMillis]. */
    @JvmStatic
    fun fromLocal(localMillis: Long): Long = localMillis + offsetMillis()
}
