package jd

import com.amazonaws.SDKGlobalConfiguration
import com.zenrimex.cyvabex.http.ApiClientHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import standin.backend.BackendServer
import start.AppTestRunner
import java.util.concurrent.TimeUnit

/**
 * The app's server clock: the first back-end request of the process reads the server's time, and
 * from then on server-time checks (VIP dues, message times) and request signatures use it.
 */
@RunWith(AppTestRunner::class)
class TimestampSyncTest {

    private val server = BackendServer.start()

    @Before
    fun setUp() {
        System.setProperty("cyvabex.server", server.url())
        // Each test starts as a fresh app process, which has not read the server's clock yet.
        TimestampSync::class.java.getDeclaredField("serverTime2").apply { isAccessible = true }.setLong(null, -1L)
    }

    @After
    fun tearDown() {
        server.clockAheadMillis = 0
        SDKGlobalConfiguration.setGlobalTimeOffset(0)
    }

    private fun request() = assertTrue(ApiClientHelper.getInstance().getAuthCodeType("+15550100003", 0, "signUp")
        .test().await(20, TimeUnit.SECONDS))

    private fun serverAhead() = (TimestampSync.getServerTime2() - System.currentTimeMillis()).toDouble()

    @Test
    fun theFirstRequestTakesTheServersClockOnceForChecksAndSignatures() {
        server.clockAheadMillis = 3_600_000
        assertEquals(0.0, serverAhead(), 1000.0)

        request()
        assertEquals(3_600_000.0, serverAhead(), 1000.0)
        assertEquals(-3600, SDKGlobalConfiguration.getGlobalTimeOffset())

        server.clockAheadMillis = 0
        request()
        assertEquals(3_600_000.0, serverAhead(), 1000.0)
    }

    @Test
    fun aDifferenceOfLessThanFiveSecondsCountsAsNone() {
        server.clockAheadMillis = -4_200
        request()
        assertEquals(0.0, serverAhead(), 1000.0)
        assertEquals(0, SDKGlobalConfiguration.getGlobalTimeOffset())
    }
}
