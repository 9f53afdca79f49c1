package jd

/**
 * The server's clock in milliseconds: the device clock moved by the offset to the server's.
 * The offset stays 0 while no server time has been measured, so the device clock stands in.
 */
object TimestampSync {
    @Volatile
    private var offsetMillis = 0L

    /** The same object for callers that reach it through a field. */
    @JvmField
    val instance: TimestampSync = this

    fun getServerTime2(): Long = System.currentTimeMillis() + offsetMillis

    // The same clock under the names that other callers read.
    fun getServerTime(): Long = getServerTime2()
    fun serverTime(): Long = getServerTime2()
    fun currentTime(): Long = getServerTime2()
    fun now(): Long = getServerTime2()
    fun currentTimestamp(): Long = getServerTime2()

    val serverTime2: Long
        @JvmName("serverTime2Value") get() = getServerTime2()

    val serverTime: Long
        @JvmName("serverTimeValue") get() = getServerTime2()

    val currentServerTime: Long
        get() = getServerTime2()
}
