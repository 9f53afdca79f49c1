package util

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import app.dialog2.ConfirmDialogTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The microphone permission as the call and voice-message screens ask for it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PermissionHelperTest {

    private lateinit var host: ConfirmDialogTest.Host
    private val mic = Manifest.permission.RECORD_AUDIO

    @Before
    fun setUp() {
        host = Robolectric.buildActivity(ConfirmDialogTest.Host::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The system's permission dialog answers the last request (one request per activity here). */
    private fun answer(granted: Boolean) {
        val request = shadowOf(host).lastRequestedPermission
        assertEquals(listOf(mic), request.requestedPermissions.toList())
        if (granted) shadowOf(host.application).grantPermissions(mic)
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        idle()
    }

    private fun states(observer: io.reactivex.rxjava3.observers.TestObserver<PermissionHelper.PermissionState>) =
        observer.values().map { listOf(it.granted, it.shouldShowRequestPermissionRationale, it.grantedBefore) }

    @Test
    fun aHeldPermissionIsAnsweredAtOnceAsGrantedBefore() {
        shadowOf(host.application).grantPermissions(mic)
        val state = PermissionHelper.requestPermissions(host).test()
        idle()
        assertEquals(listOf(listOf(true, false, true)), states(state))
        assertNull(shadowOf(host).lastRequestedPermission)
    }

    @Test
    fun theUsersAnswerComesBackAndADenialCarriesTheRationaleFlag() {
        val denied = PermissionHelper.requestPermissions(host).test()
        idle()
        shadowOf(host.packageManager).setShouldShowRequestPermissionRationale(mic, true)
        answer(false)
        assertEquals(listOf(listOf(false, true, false)), states(denied))

        shadowOf(host.packageManager).setShouldShowRequestPermissionRationale(mic, false)
        setUp()
        val granted = PermissionHelper.requestPermissions(host).test()
        idle()
        answer(true)
        assertEquals(listOf(listOf(true, false, false)), states(granted))
    }
}
