/*
 * Runs Android runtime-permission requests as RxJava Observables, each ending in a PermissionState
 * that describes the outcome. Every request passes through requestWithFragmentPermissions or
 * requestWithActivityPermissions. That path checks for missing camera hardware, then for
 * permissions already held. It then shows an explanation dialog if a rationale is due, makes the
 * combined RxPermissions request, and runs a decision step that may offer a dialog leading to the
 * app settings. The public helpers mostly pick the permission array and explanation text, and some
 * add their own short cut first (busy camera, Android version, partial media grant). Errors raised
 * inside the core request chain become a denied PermissionState rather than an error signal, and a
 * shared companion counter changes how media requests after the first are answered.
 */
package util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import account.EventBus
import app.camera.CameraManager
import com.zenrimex.cyvabex.openAppSettings
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException
import app.event.ConnectivityEvent
import app.ringtone.ContextRx
import app.util2.LogUtil
import app.util2.SdkVersion
import app.util2.StoreChannel
import io.reactivex.rxjava3.core.Observable
import res.R
import io.reactivex.rxjava3.exceptions.Exceptions
import com.tbruyelle.rxpermissions3.Permission
import com.tbruyelle.rxpermissions3.RxPermissions
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

abstract class PermissionHelper {

    companion object {
        // Counts media requests; from the second one on, a partial (user selected) grant is accepted as it is.
        private var requestCounter = AtomicInteger(0)

        /**
         * Chosen once, when the companion is first initialised, from the running SDK. On Android
         * 14 and up the array is [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO,
         * READ_MEDIA_VISUAL_USER_SELECTED], on 13 only the first two, and below 13 just
         * READ_EXTERNAL_STORAGE. Because the request is combined, the resulting state's name is
         * the contentToString of this whole array.
         */
        private val readMediaPermissions = ArrayList<String>().apply {
            if (SdkVersion.isAtLeastAndroid13()) {
                add(Manifest.permission.READ_MEDIA_IMAGES)
                add(Manifest.permission.READ_MEDIA_VIDEO)

                if (SdkVersion.isAtLeastAndroid14()) {
                    // Having the user-selected permission in the array lets the decision step
                    // accept a partial photo choice as a grant even when the combined result is
                    // denied.
                    add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                }
            } else {
                add(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }.toTypedArray()

        /**
         * When CameraManager does not report idle, no system request is made: a notice dialog is
         * shown and the emitted state is denied whichever button is pressed. Otherwise CAMERA is
         * requested through the activity path with its camera explanation text.
         */
        fun requestCameraActivityWithSettings(activity: FragmentActivity): Observable<PermissionState> {
            return if (!CameraManager.isIdle()) {
                ConfirmDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.hwCameraNoPermissionTip))
                    .setConfirmText(activity.getString(R.string.open))
                    .build()
                    .observe().map { buildCameraPermission(it) }
            } else {
                requestWithActivityPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    activity.getString(R.string.hwCameraPermissionTipForAndroidVivo)
                )
            }
        }

        /**
         * Ignores the dialog answer: the result is always CAMERA with granted false, so a busy
         * camera reaches the caller as a denial.
         */
        private fun buildCameraPermission(confirmed: Boolean) =
            PermissionState(Manifest.permission.CAMERA, false)

        /**
         * Fragment version of the same rule: a busy camera gives a notice dialog and a denied
         * CAMERA state, and an idle one goes through the fragment request path.
         */
        fun requestCameraFragmentWithSettings(fragment: Fragment): Observable<PermissionState> {
            return if (!CameraManager.isIdle()) {
                ConfirmDialog.Builder(fragment)
                    .setMessage(fragment.getString(R.string.hwCameraNoPermissionTip))
                    .setConfirmText(fragment.getString(R.string.open))
                    .build()
                    .observe().map { buildCameraPermissionNoRationale(it) }
            } else {
                requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.CAMERA),
                    fragment.getString(R.string.hwCameraPermissionTipForAndroidVivo)
                )
            }
        }

        /**
         * Same fixed denied CAMERA state as buildCameraPermission; the confirmed argument is not
         * read.
         */
        private fun buildCameraPermissionNoRationale(confirmed: Boolean) =
            PermissionState(Manifest.permission.CAMERA, false)

        /**
         * Requests RECORD_AUDIO from a fragment with the default rationale handling; several of
         * the call-related aliases at the end of the companion lead here.
         */
        @JvmStatic
        fun requestAudioPermissions(fragment: Fragment): Observable<PermissionState> {
            return requestWithFragmentPermissions(
                fragment,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                fragment.getString(R.string.hwAudioPermissionTipForAndroid)
            )
        }

        /**
         * Same busy-camera short cut and activity request as requestCameraActivityWithSettings.
         */
        @JvmStatic
        fun requestCameraPermission(activity: FragmentActivity): Observable<PermissionState> {
            return if (!CameraManager.isIdle()) {
                ConfirmDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.hwCameraNoPermissionTip))
                    .setConfirmText(activity.getString(R.string.open))
                    .build()
                    .observe().map { buildCameraPermissionState(it) }
            } else  {
                requestWithActivityPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA),
                    activity.getString(R.string.hwCameraPermissionTipForAndroidVivo)
                )
            }
        }

        /**
         * Denied CAMERA state whatever the dialog answer was.
         */
        private fun buildCameraPermissionState(confirmed: Boolean) =
            PermissionState(Manifest.permission.CAMERA, false)

        /**
         * Fragment CAMERA request with the busy-camera short cut; requestPermission(fragment)
         * leads here.
         */
        @JvmStatic
        fun requestCamera(fragment: Fragment): Observable<PermissionState> {
            return if (!CameraManager.isIdle()) {
                ConfirmDialog.Builder(fragment)
                    .setMessage(fragment.getString(R.string.hwCameraNoPermissionTip))
                    .setConfirmText(fragment.getString(R.string.open))
                    .build()
                    .observe().map { buildCameraPermissionResult(it) }
            } else  {
                requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.CAMERA),
                    fragment.getString(R.string.hwCameraPermissionTipForAndroidVivo)
                )
            }
        }

        /**
         * On Android 13 and up, full access means both READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, and
         * on 14 and up a user-selected partial grant also counts. Below 13 only
         * READ_EXTERNAL_STORAGE is checked. hasAllPermissions logs whenever its check fails, so a
         * partial grant on 14 still writes an error log line before this returns true.
         */
        @JvmStatic
        fun hasReadMediaPermission(context: Context): Boolean {
            return if (SdkVersion.isAtLeastAndroid13()) {
                hasAllPermissions(context, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                        || if (SdkVersion.isAtLeastAndroid14()) {
                    hasAllPermissions(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                } else { false }
            } else {
                hasAllPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        /**
         * A busy camera short-cuts to the notice dialog. Otherwise CAMERA and RECORD_AUDIO are
         * asked for together, so the state is granted only when both are granted.
         */
        @JvmStatic
        fun requestCameraAndAudioPermission(activity: FragmentActivity): Observable<PermissionState> {
            return if (!CameraManager.isIdle()) {
                ConfirmDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.hwCameraNoPermissionTip))
                    .setConfirmText(activity.getString(R.string.open))
                    .build()
                    .observe().map { buildCameraAndAudioState(it) }
            } else {
                requestWithActivityPermissions(
                    activity,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                    activity.getString(R.string.hwCameraAndAudioPermissionTip)
                )
            }
        }

        /**
         * Fragment version of requestCameraAndAudioPermission, with the same busy-camera short cut
         * and the same camera-first permission order.
         */
        @JvmStatic
        fun requestVideoPermissions(fragment: Fragment): Observable<PermissionState> {
            return if (!CameraManager.isIdle()) {
                ConfirmDialog.Builder(fragment)
                    .setMessage(fragment.getString(R.string.hwCameraNoPermissionTip))
                    .setConfirmText(fragment.getString(R.string.open))
                    .build()
                    .observe().map { buildCameraAndAudioPermission(it) }
            } else {
                requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                    fragment.getString(R.string.hwCameraAndAudioPermissionTip)
                )
            }
        }

        /**
         * Denied CAMERA state whatever the dialog answer was.
         */
        private fun buildCameraPermissionResult(confirmed: Boolean) =
            PermissionState(Manifest.permission.CAMERA, false)

        /**
         * This uses the same request flow as requestAudioPermissions, but with a different
         * explanation text.
         */
        fun requestRecordAudio(fragment: Fragment): Observable<PermissionState> {
            return requestWithFragmentPermissions(
                fragment,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                fragment.getString(R.string.hwRecordAudioPermissionTipForAndroid)
            )
        }

        /**
         * The name is the contentToString of [CAMERA, RECORD_AUDIO], that is
         * "[android.permission.CAMERA, android.permission.RECORD_AUDIO]", the same string a real
         * request for this array order would carry. granted is always false.
         */
        private fun buildCameraAndAudioPermission(confirmed: Boolean) =
            PermissionState(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).contentToString(), false)

        /**
         * READ_CONTACTS with the plain contacts explanation text.
         */
        @JvmStatic
        fun requestContactsPermission(fragment: Fragment): Observable<PermissionState> {
            val message = fragment.getString(R.string.hwContactsPermissionTip)
            return requestWithFragmentPermissions(fragment, arrayOf(Manifest.permission.READ_CONTACTS), message)
        }

        /**
         * Same request as requestContactsPermission, but the explanation text has the app name
         * filled into its placeholder.
         */
        fun requestReadContactsWithSummary(fragment: Fragment): Observable<PermissionState> {
            val fallback = fragment.requireContext().getString(R.string.hwContactsPermissionTipWithAppName, fragment.getString(R.string.app_name))
            return requestWithFragmentPermissions(fragment, arrayOf(Manifest.permission.READ_CONTACTS), fallback)
        }

        /**
         * Denied camera-and-audio state under the camera-first name; the dialog answer is not
         * read.
         */
        private fun buildCameraAndAudioState(confirmed: Boolean) =
            PermissionState(arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).contentToString(), false)

        /**
         * From Android 10 on no request is made, and the state is reported as granted with
         * grantedBefore, so callers continue as if the permission were held. Earlier versions
         * request WRITE_EXTERNAL_STORAGE through the fragment path.
         */
        fun requestWriteStorage(fragment: Fragment): Observable<PermissionState> {
            return if (SdkVersion.isAtLeastAndroid10()) {
                Observable.just(PermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE, true, grantedBefore = true))
            } else {
                requestWriteStorageOnFragment(fragment)
            }
        }

        /**
         * Two chains, chosen by StoreChannel.isKidsMode(). In the isKidsMode chain,
         * withContinueAfterDeny becomes the rationaleMessage flag and continueMessage the settings
         * dialog's cancel text, withBackgroundLocation is not read, and each later step's result
         * replaces the one before. In the other chain, foreground location is requested with
         * defaults, and the background and activity-recognition steps pass the foreground state on
         * unchanged, whatever they return.
         */
        fun requestLocation(fragment: Fragment, withBackgroundLocation: Boolean = true, withContinueAfterDeny: Boolean = true, continueMessage: String? = null): Observable<PermissionState> {
            return if (StoreChannel.isKidsMode()) {
                val locationPermissions =
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                // Example: fine and coarse are granted but background is denied.
                // requestBackgroundLocationIfNeeded emits the denied background state, so
                // requestActivityRecognitionIfNeeded skips its request, and the subscriber sees a
                // denial named "[android.permission.ACCESS_BACKGROUND_LOCATION]".
                requestWithFragmentPermissions(fragment, locationPermissions, fragment.getString(R.string.hwLocationPermissionTipForAndroid), withContinueAfterDeny, continueMessage)
                    .flatMap { requestBackgroundLocationIfNeeded(fragment, withContinueAfterDeny, continueMessage, it) }
                    .flatMap { requestActivityRecognitionIfNeeded(fragment, withContinueAfterDeny, continueMessage, it) }
            } else {
                val locationPermissions =
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                val message = fragment.getString(R.string.hwLocationPermissionTip)
                // Background location is asked for only when foreground location was granted on
                // Android 10+ and either it was newly granted now or withBackgroundLocation is
                // true. So with withBackgroundLocation false and location already held, no further
                // dialog appears.
                requestWithFragmentPermissions(fragment, locationPermissions, message)
                    .flatMap { requestBackgroundLocationIfNeeded(withBackgroundLocation, fragment, it) }
                    .flatMap { requestActivityRecognitionIfNeeded(withBackgroundLocation, fragment, it) } // 跟后台地址同理。
            }
        }

        /**
         * Asks for RECORD_AUDIO and CAMERA in this order, so the name is
         * "[android.permission.RECORD_AUDIO, android.permission.CAMERA]", not the camera-first
         * name the busy-camera helpers build. No busy-camera check is made here.
         */
        fun requestAudioAndCameraActivity(activity: FragmentActivity): Observable<PermissionState> {
            return requestWithActivityPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                activity.getString(R.string.hwAudioAndCameraPermissionTip)
            )
        }

        /**
         * Fragment version of requestAudioAndCameraActivity, with the same audio-first order and
         * no busy-camera check.
         */
        fun requestAudioAndCameraFragment(fragment: Fragment): Observable<PermissionState> {
            return requestWithFragmentPermissions(
                fragment,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                fragment.getString(R.string.hwAudioAndCameraPermissionTip)
            )
        }

        /**
         * CAMERA request without the busy-camera check; the no-camera-hardware check in the core
         * path still applies.
         */
        fun requestCameraPermissionOnFragment(fragment: Fragment): Observable<PermissionState> {
            return requestWithFragmentPermissions(
                fragment,
                arrayOf(Manifest.permission.CAMERA),
                fragment.getString(R.string.hwCameraPermissionTipForAndroidVivo)
            )
        }

        /**
         * Activity CAMERA request without the busy-camera check.
         */
        fun requestCameraPermissionOnActivity(activity: FragmentActivity): Observable<PermissionState> {
            return requestWithActivityPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                activity.getString(R.string.hwCameraPermissionTipForAndroidVivo)
            )
        }

        /**
         * On Android 13 and up POST_NOTIFICATIONS is a runtime permission and goes through the
         * normal request. Below 13 a dialog offers the notification settings. Confirming opens
         * them, and granted becomes whatever areNotificationsEnabled reports after the first
         * ConnectivityEvent; cancelling gives false.
         */
        fun requestNotification(fragment: Fragment): Observable<PermissionState> {
            return if (SdkVersion.isAtLeastAndroid13()) {
                val message = fragment.getString(R.string.hwNotificationPermissionTip)
                requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    message
                )
            } else {
                ConfirmDialog.Builder(fragment)
                    .setMessage(fragment.getString(R.string.hwNotificationPermissionTip))
                    .setConfirmText(fragment.getString(R.string.go_to_settings))
                    .setCancelText(fragment.getString(R.string.cancel))
                    .build()
                    .observe()
                    .flatMap { openSettingsForNotification(fragment, it) }
                    .map { buildNotificationPermission(it) }
            }
        }

        /**
         * Wraps the Boolean from the settings path in a state named POST_NOTIFICATIONS.
         */
        private fun buildNotificationPermission(enabled: Boolean) =
            PermissionState(Manifest.permission.POST_NOTIFICATIONS, enabled)

        fun requestStorage(fragment: Fragment): Observable<PermissionState> {
            // The counter is incremented on every call, on every version, and it is shared with
            // requestStoragePermission. This means the very first storage call in the process always
            // goes through the full request.
            if (requestCounter.getAndIncrement() > 0 && SdkVersion.isAtLeastAndroid14()) {
                // This short cut applies on a second or later call on Android 14+ when images and
                // video are not both held but the user-selected permission is. It returns an
                // immediate grant under that name, with grantedBefore, instead of showing the
                // system picker again. Example: the first call reads the counter as 0 and always
                // requests, and the second reads 1 and may take this short cut.
                if (!hasPermissions(fragment.requireContext(), Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                    && hasPermissions(fragment.requireContext(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                    return Observable.just(PermissionState(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, true, grantedBefore = true))
                }
            }
            // Otherwise the whole readMediaPermissions array is requested, and the decision step
            // can still turn a combined denial into a partial grant.
            return requestWithFragmentPermissions(fragment, readMediaPermissions, fragment.getString(R.string.hwStoragePermissionTipForAndroid))
        }

        /**
         * Activity version of requestStorage, using the same counter. The first call in the
         * process (counter 0) always requests. Later calls on Android 14+ return at once when only
         * the user-selected media permission is held, and otherwise the full request follows.
         */
        @JvmStatic
        fun requestStoragePermission(activity: FragmentActivity): Observable<PermissionState> {
            return if (requestCounter.getAndIncrement() > 0) {
                if (SdkVersion.isAtLeastAndroid14()) {
                    val denyMediaPermission = !hasPermissions(activity, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
                    val acceptVisualMedia = hasPermissions(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    if (denyMediaPermission && acceptVisualMedia) {
                        return Observable.just(PermissionState(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, true, grantedBefore = true))
                    }
                }

                requestWithActivityPermissions(activity, readMediaPermissions, activity.getString(R.string.hwStoragePermissionTipForAndroid))
            } else {
                requestWithActivityPermissions(activity, readMediaPermissions, activity.getString(R.string.hwStoragePermissionTipForAndroid))
            }
        }

        /**
         * Runs on the explanation dialog's answer. A refusal is logged and raised as an error, so
         * the system request and decision steps are skipped; the core method's onErrorReturnItem
         * then emits a denied state with rationale true. The true return value is not read by the
         * next step.
         */
        private fun ensureRationaleAccepted(permissions: Array<out String>, isAllowed: Boolean): Boolean {
            if (!isAllowed) {
                LogUtil.d("JTPermission", "deny on request rationale for ${permissions.contentToString()}")
                throw Exceptions.propagate(ErrorCodeException(-104))
            }
            return true
        }

        fun requestWriteStorageLegacy(fragment: Fragment): Observable<PermissionState> {
            return if (SdkVersion.isAtLeastAndroid10()) {
                Observable.just(PermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE, true, grantedBefore = true))
            } else {
                requestWriteStorageOnFragment(fragment)
            }
        }

        /**
         * RECORD_AUDIO for an activity with the record-audio explanation text; request(activity)
         * leads here.
         */
        @JvmStatic
        fun requestPermissions(activity: FragmentActivity): Observable<PermissionState> {
            return requestWithActivityPermissions(
                activity,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                activity.getString(R.string.hwRecordAudioPermissionTipForAndroid)
            )
        }

        fun requestWriteStorageActivity(activity: FragmentActivity): Observable<PermissionState> {
            return if (SdkVersion.isAtLeastAndroid10()) {
                Observable.just(PermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE, true, grantedBefore = true))
            } else {
                requestWriteStorageOnActivity(activity)
            }
        }

        fun requestWriteStorageActivityLegacy(activity: FragmentActivity): Observable<PermissionState> {
            return if (SdkVersion.isAtLeastAndroid10()) {
                Observable.just(PermissionState(Manifest.permission.WRITE_EXTERNAL_STORAGE, true, grantedBefore = true))
            } else {
                requestWriteStorageOnActivity(activity)
            }
        }

        /**
         * Foreground location only, fine and coarse combined, with no background or
         * activity-recognition follow-up.
         */
        fun requestEach(fragment: Fragment): Observable<PermissionState> {
            val locationPermissions =
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            return requestWithFragmentPermissions(fragment, locationPermissions, fragment.getString(R.string.hwLocationPermissionTip))
        }

        /**
         * Builds the dialog with setCancelable(false) and a confirm button leading to the app
         * settings. The emitted Boolean is true only when the user confirmed, the settings screen
         * started and a ConnectivityEvent then arrived. Cancelling, a failed start or an error
         * give false. When cancelText is given, it replaces the default cancel label.
         */
        fun requestWithGoSettingDialog(fragmentManager: FragmentManager, context: Context, message: String?, cancelText: String? = null): Observable<Boolean> {
            val builder = ConfirmDialog.Builder(fragmentManager)
                .setMessage(message)
                .setCancelable(false)
                .setConfirmText(context.getString(R.string.go_to_settings))
            return builder
                .setCancelText(cancelText ?: context.getString(R.string.cancel))
                .build()
                .observe()
                .flatMap { openSettingsAndWait(context, it) }
        }

        /**
         * Core request for an activity, in order: if CAMERA is listed and the device has no
         * camera, a notice dialog and a denied state. If everything is already held, an immediate
         * grant. Otherwise one chain runs the explanation dialog (only when a rationale is due),
         * the combined system request and requestWithActivity's decision. errorInfo is the text of
         * both the explanation dialog and the settings dialog.
         */
        fun requestWithActivityPermissions(activity: FragmentActivity, permissions: Array<out String>, errorInfo: String): Observable<PermissionState> {
            if (permissions.contains(Manifest.permission.CAMERA) && !activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                return ConfirmDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.no_camera_permission_tip))
                    .setConfirmText(activity.getString(R.string.confirm))
                    .build()
                    .observe().map { buildPermissionFromNames(permissions, it) }
            }
            // hasPermissions throws on an empty array, so callers must pass at least one
            // permission. The state's name is the array's contentToString, such as
            // "[android.permission.CAMERA]", and grantedBefore lets the location steps see that
            // nothing new was granted.
            if (hasPermissions(activity, *permissions)) {
                return Observable.just(PermissionState(permissions.contentToString(), true, grantedBefore = true))
            }
            val rxPermissions = RxPermissions(activity)
            // The rationale flag is read before the system request, because the system value can
            // change once the user answers; requestWithActivity compares the two.
            val rationale = shouldShowRationale(activity, *permissions)
            // Starting from a placeholder item makes the explanation dialog appear only when the
            // chain is subscribed. Any error from the steps below, including a refused
            // explanation, ends as a denied state with rationale true rather than as onError.
            return Observable.just(false)
                .flatMap { requestWithActivityRationale(rationale, activity, errorInfo, permissions) }
                .flatMap { requestPermissionsList(rxPermissions, permissions) }
                .flatMap { requestWithActivity(permissions, activity, rationale, errorInfo, it) }
                .onErrorReturnItem(PermissionState(permissions.contentToString(), false, true))
        }

        /**
         * The dialog answer is not read: a device without a camera yields granted false under the
         * full array's name.
         */
        private fun buildPermissionFromNames(p: Array<out String>, confirmed: Boolean) =
            PermissionState(p.contentToString(), false)

        /**
         * With a rationale due, shows the explanation dialog and turns a refusal into an error
         * through ensureRationaleAccepted; without one, goes straight on. Unlike the fragment
         * path, there is no flag to skip the dialog.
         */
        private fun requestWithActivityRationale(rationale: Boolean, activity: FragmentActivity, message: String, permissions: Array<out String>): Observable<Boolean> {
            return if (rationale) {
                showNotificationDialogActivity(activity, message)
                    .map { ensureRationaleAccepted(permissions, it) }
            } else {
                Observable.just(true)
            }
        }

        /**
         * Turns the combined RxPermissions result into the final state, using rationale (read
         * before the request) to tell a denial that can be asked again from one that cannot.
         */
        private fun requestWithActivity(
            permissions: Array<out String>,
            activity: FragmentActivity,
            rationale: Boolean,
            message: String,
            permission: Permission
        ): Observable<PermissionState> {
            // Android 14 partial media access: the combined request was denied, but the
            // user-selected permission is held, so a grant is reported under that single
            // permission's name, without grantedBefore.
            if (!permission.granted && SdkVersion.isAtLeastAndroid14()
                && permissions.contains(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                && hasPermissions(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                return Observable.just(PermissionState(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, true))
                    .doOnNext { LogUtil.d("JTPermission", "grant for ${it.name}") }
            }
            return if (permission.granted) {
                Observable.just(PermissionState(permissions.contentToString(), true))
                    .doOnNext { LogUtil.d("JTPermission", "grant for ${it.name}") }
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Denied, but the system would still show a rationale, so the permission can be
                // asked for again later; the state carries rationale true.
                Observable.just(PermissionState(permissions.contentToString(), false, true))
                    .doOnNext { LogUtil.d("JTPermission", "deny for ${it.name}") }
            } else if (rationale) {
                // A rationale was due before the request and is not after this denial, which is
                // how the system reports a refusal the user asked not to repeat. It is reported as
                // denied, with no settings offer.
                Observable.just(PermissionState(permissions.contentToString(), false, false))
                    .doOnNext { LogUtil.d("JTPermission", "deny for ${it.name} with never ask again") }
            } else {
                // No rationale either before or after the request, as when the permission was
                // already refused for good. The settings dialog is offered, and
                // requestWithGoSetting re-checks the permissions once it returns.
                requestWithGoSettingDialog(activity.supportFragmentManager, activity, message)
                    .flatMap { requestWithGoSetting(activity, permissions, it) }
            }
        }

        /**
         * Explanation dialog hosted by the activity's supportFragmentManager.
         */
        fun showNotificationDialogActivity(activity: FragmentActivity, message: String?): Observable<Boolean> {
            return buildRequestDialog(activity.supportFragmentManager, activity, message)
        }

        /**
         * Explanation dialog hosted by the fragment's childFragmentManager, with texts read from
         * the fragment's context.
         */
        fun showNotificationDialogFragment(fragment: Fragment, message: String?): Observable<Boolean> {
            return buildRequestDialog(fragment.childFragmentManager, fragment.requireContext(), message)
        }

        /**
         * Confirm uses the permission confirm label and cancel the generic one. The emitted
         * Boolean is the dialog's answer, which the rationale steps pass to
         * ensureRationaleAccepted.
         */
        fun buildRequestDialog(fragmentManager: FragmentManager, context: Context, message: String?): Observable<Boolean> {
            return ConfirmDialog.Builder(fragmentManager)
                .setMessage(message)
                .setCancelable(false)
                .setConfirmText(context.getString(R.string.permission_btn_confirm))
                .setCancelText(context.getString(R.string.cancel))
                .build()
                .observe()
        }

        /**
         * Builds the state after the settings dialog. When the user went to settings, the
         * permissions are read again, so a grant made there is reported as granted, and both
         * dialog flags are set either way. Declining sets only permanentlyDeniedDialogShowed.
         * goSetting is also false when the settings could not be opened, so that case is reported
         * as a decline.
         */
        private fun requestWithGoSetting(
            activity: FragmentActivity,
            permissions: Array<out String>,
            goSetting: Boolean
        ): Observable<PermissionState> {
            return if (goSetting) {
                if (hasPermissions(activity, *permissions)) {
                    Observable.just(PermissionState(permissions.contentToString(), true, permanentlyDeniedDialogShowed = true, permanentlyDeniedDialogGoSettingClicked = true))
                        .doOnNext { LogUtil.d("JTPermission", "grant after go setting for ${it.name}") }
                } else {
                    Observable.just(PermissionState(permissions.contentToString(), false, permanentlyDeniedDialogShowed = true, permanentlyDeniedDialogGoSettingClicked = true))
                        .doOnNext { LogUtil.d("JTPermission", "deny after go setting for ${it.name}") }
                }
            } else {
                Observable.just(PermissionState(permissions.contentToString(), false, permanentlyDeniedDialogShowed = true))
                    .doOnNext { LogUtil.d("JTPermission", "deny after never ask for ${it.name}") }
            }
        }

        /**
         * Turns a failed settings start into an error; the onErrorReturnItem(false) in the
         * openSettings methods turns that into false.
         */
        private fun checkSettingsStarted(startResultOk: Boolean): Boolean {
            if (!startResultOk) {
                throw Exceptions.propagate(ErrorCodeException("can't start settings"))
            }
            return true
        }

        /**
         * Same result as hasPermissions, plus an error log line naming the array when any
         * permission is missing; like hasPermissions, it throws on an empty array.
         */
        fun hasAllPermissions(context: Context, vararg permissions: String): Boolean {
            val granted = hasPermissions(context, *permissions)
            if (!granted) {
                LogUtil.e("JTPermission", "no permission for ${permissions.contentToString()}")
            }
            return granted
        }

        // Opens the notification settings and emits once a ConnectivityEvent arrives; false on any error.
        private fun openSettingsForNotification(fragment: Fragment, goSetting: Boolean): Observable<Boolean> {
            if (goSetting) {
                // openNotificationSettings runs as soon as this method is called, not when the zip
                // is subscribed. zip then pairs the start check with the first ConnectivityEvent
                // and emits the current notification switch rather than a fixed true.
                return EventBus.toObservable(ConnectivityEvent::class.java)
                    .firstElement().toObservable()
                    .zipWith(Observable.just(ContextRx.openNotificationSettings(fragment.requireContext())).map {
                        checkSettingsStarted(it)
                    }) { _, _ -> isNotificationEnabled(fragment) }
                    .onErrorReturnItem(false)
            }
            return Observable.just(false)
        }

        // Opens the app settings and emits true once a ConnectivityEvent arrives; false on any error.
        private fun openSettingsAndWait(context: Context, goSetting: Boolean): Observable<Boolean> {
            if (goSetting) {
                // openAppSettings also runs immediately. The true emitted here only means the user
                // came back; whether the permission changed is checked afterwards by
                // requestWithGoSetting.
                return EventBus.toObservable(ConnectivityEvent::class.java)
                    .firstElement().toObservable()
                    .zipWith(Observable.just(openAppSettings(context)).map { checkSettingsStarted(it) })
                    { _, _ -> true }
                    .onErrorReturnItem(false)
            }
            return Observable.just(false)
        }

        /**
         * Fragment version of requestWithActivityPermissions with two extra inputs.
         * rationaleMessage false skips the explanation dialog even when a rationale is due, and
         * rationaleInfo, when given, becomes the settings dialog's cancel label. Context and
         * activity come from requireContext and requireActivity, so the fragment must be attached
         * when this is called.
         */
        fun requestWithFragmentPermissions(
            fragment: Fragment,
            permissions: Array<out String>,
            errorInfo: String,
            rationaleMessage: Boolean = true,
            rationaleInfo: String? = null
        ): Observable<PermissionState> {
            // Same no-camera short cut as the activity path, with the dialog hosted by the
            // fragment.
            if (permissions.contains(Manifest.permission.CAMERA) && !fragment.requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                return ConfirmDialog.Builder(fragment)
                    .setMessage(fragment.getString(R.string.no_camera_permission_tip))
                    .setConfirmText(fragment.getString(R.string.confirm))
                    .build()
                    .observe().map { buildPermissionFromNames(permissions, it) }
            }
            if (hasPermissions(fragment.requireContext(), *permissions)) {
                return Observable.just(PermissionState(permissions.contentToString(), true, grantedBefore = true))
            }
            val rxPermissions = RxPermissions(fragment)
            // The rationale is read from the host activity before the request, and
            // requestWithFragment compares it with the value the system reports afterwards.
            val rationale = shouldShowRationale(fragment.requireActivity(), *permissions)
            // Errors in any step, including a refused explanation, end as a denied state with
            // rationale true.
            return Observable.just(false)
                .flatMap { requestRationaleIfNeeded(rationale, rationaleMessage, fragment, errorInfo, permissions) }
                .flatMap { requestPermissionsList(rxPermissions, permissions) }
                .flatMap { requestWithFragment(permissions, fragment, rationale, rationaleMessage, errorInfo, rationaleInfo, it) }
                .onErrorReturnItem(PermissionState(permissions.contentToString(), false, true))
        }

        private fun requestRationaleIfNeeded(
            rationale: Boolean,
            rationaleMessage: Boolean,
            fragment: Fragment,
            message: String,
            permissions: Array<out String>
        ): Observable<Boolean> {
            // Both conditions are needed: with rationaleMessage false, the explanation is skipped
            // and the system dialog follows directly.
            return if (rationale && rationaleMessage) {
                showNotificationDialogFragment(fragment, message)
                    .map { ensureRationaleAccepted(permissions, it) }
            } else {
                Observable.just(true)
            }
        }

        /**
         * Same decision as requestWithActivity, except that the plain denial without a settings
         * offer also needs rationaleMessage. Example: rationale is true and rationaleMessage
         * false, the user denies, and the system stops offering a rationale. The settings dialog
         * is then offered instead of a plain denial.
         */
        private fun requestWithFragment(
            p: Array<out String>,
            fragment: Fragment,
            rationale: Boolean,
            rationaleMessage: Boolean,
            message: String,
            cancelText: String?,
            permission: Permission
        ): Observable<PermissionState> {
            if (!permission.granted && SdkVersion.isAtLeastAndroid14()
                && p.contains(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                && hasPermissions(fragment.requireContext(), Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                return Observable.just(PermissionState(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, true))
                    .doOnNext { LogUtil.d("JTPermission", "grant for ${it.name}") }
            }
            return if (permission.granted) {
                // Granted under the full array's name, for example
                // "[android.permission.ACCESS_FINE_LOCATION,
                // android.permission.ACCESS_COARSE_LOCATION]" for requestEach.
                Observable.just(PermissionState(p.contentToString(), true))
                    .doOnNext { LogUtil.d("JTPermission", "grant for ${it.name}") }
            } else if (permission.shouldShowRequestPermissionRationale) {
                Observable.just(PermissionState(p.contentToString(), false, true))
                    .doOnNext { LogUtil.d("JTPermission", "deny for ${it.name}") }
            } else if (rationale && rationaleMessage) {
                Observable.just(PermissionState(p.contentToString(), false, false))
                    .doOnNext { LogUtil.d("JTPermission", "deny for ${it.name} with never ask again") }
            } else {
                // cancelText is the caller's rationaleInfo; when it is null,
                // requestWithGoSettingDialog falls back to the generic cancel label.
                requestWithGoSettingDialog(fragment.childFragmentManager, fragment.requireContext(), message, cancelText)
                    .flatMap { requestWithGoSetting(fragment, p, it) }
            }
        }

        /**
         * Reads the app-wide notification switch. It is read only after the notification settings
         * have been visited.
         */
        private fun isNotificationEnabled(fragment: Fragment): Boolean {
            return NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled()
        }

        /**
         * requestEachCombined emits one Permission for the whole array: granted only if every item
         * is granted, and shouldShowRequestPermissionRationale if any item would show one.
         */
        private fun requestPermissionsList(
            rxPermissions: RxPermissions,
            permissions: Array<out String>
        ) = rxPermissions.requestEachCombined(*permissions)

        /**
         * Step used in the isKidsMode chain. It runs only when the incoming state is granted on
         * Android 10+, and then its own result becomes the chain's result; a denied state or an
         * older version passes through unchanged.
         */
        private fun requestActivityRecognitionIfNeeded(fragment: Fragment, rationaleMessage: Boolean, rationaleInfo: String?, it: PermissionState): Observable<PermissionState> {
            return if (it.granted && SdkVersion.isAtLeastAndroid10()) {
                requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    fragment.getString(R.string.hwActivityRecognitionTip),
                    rationaleMessage,
                    rationaleInfo
                )
            } else {
                Observable.just(it)
            }
        }

        /**
         * Step used in the other chain. The background request's outcome is dropped and the
         * foreground state is passed on, so a background denial does not change what the caller
         * sees. Below Android 10 the request is skipped, since background location is not a
         * separate permission there.
         */
        private fun requestBackgroundLocationIfNeeded(withBackgroundLocation: Boolean, fragment: Fragment, permission: PermissionState): Observable<PermissionState> =
            if (permission.granted && SdkVersion.isAtLeastAndroid10() && (!permission.grantedBefore || withBackgroundLocation)) {
                requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    fragment.getString(R.string.hwLocationPermissionTipForAndroid10Q)
                ).flatMap { Observable.just(permission) }
            } else {
                Observable.just(permission)
            }

        /**
         * True as soon as one permission in the list would show a rationale, and false when none
         * would.
         */
        fun shouldShowRationale(activity: Activity, vararg permissions: String): Boolean {
            return permissions.firstOrNull { activity.shouldShowRequestPermissionRationale(it) } != null
        }

        // The requests and checks above under the names that the screens use for them.
        @JvmStatic fun hasPermission(context: Context, permission: String): Boolean = hasPermissions(context, permission)
        @JvmStatic fun isPermissionGranted(context: Context, permission: String): Boolean = hasPermissions(context, permission)
        @JvmStatic fun requestAudio(fragment: Fragment): Observable<PermissionState> = requestAudioPermissions(fragment)
        /**
         * requestPhotos shares requestStorage's counter, so calling it counts as a storage
         * request.
         */
        @JvmStatic fun requestPhotos(fragment: Fragment): Observable<PermissionState> = requestStorage(fragment)
        /** A video call needs the camera and the microphone. */
        @JvmStatic fun checkPermissions(activity: FragmentActivity): Observable<PermissionState> = requestCameraAndAudioPermission(activity)
        @JvmStatic fun isGranted(context: Context, permission: String): Boolean = hasPermissions(context, permission)
        @JvmStatic fun requestAudioPermission(fragment: Fragment): Observable<PermissionState> = requestAudioPermissions(fragment)
        /**
         * Camera and microphone together, with the busy-camera check; requestVideoCallPermission
         * leads to the same request.
         */
        @JvmStatic fun requestVideoPermission(fragment: Fragment): Observable<PermissionState> = requestVideoPermissions(fragment)
        @JvmStatic fun requestAudioCallPermission(fragment: Fragment): Observable<PermissionState> = requestAudioPermissions(fragment)
        @JvmStatic fun requestVoiceCallPermission(fragment: Fragment): Observable<PermissionState> = requestAudioPermissions(fragment)
        @JvmStatic fun requestVideoCallPermission(fragment: Fragment): Observable<PermissionState> = requestVideoPermissions(fragment)
        /** Calls to phone numbers go out over the app, so they need the microphone. */
        @JvmStatic fun requestCallPermission(fragment: Fragment): Observable<PermissionState> = requestAudioPermissions(fragment)
        /** The call and conference screens' request: a call needs the microphone. */
        @JvmStatic fun request(fragment: Fragment): Observable<PermissionState> = requestAudioPermissions(fragment)
        /**
         * This activity overload reaches RECORD_AUDIO through requestPermissions, while the
         * fragment overload above goes through requestAudioPermissions.
         */
        @JvmStatic fun request(activity: FragmentActivity): Observable<PermissionState> = requestPermissions(activity)
        /** Scanning a QR code and taking a photo need the camera. */
        @JvmStatic fun requestPermission(fragment: Fragment): Observable<PermissionState> = requestCamera(fragment)
        /** Callers that reach the requests through a factory get this same set. */
        @JvmStatic val factory: Companion get() = this

        /**
         * Every permission must be granted for true. An empty array is rejected with
         * IllegalArgumentException instead of counting as all granted.
         */
        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            if (permissions.isEmpty()) {
                throw IllegalArgumentException("permissions is empty")
            }
            return permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        }

        /**
         * Background step for the isKidsMode chain. If the foreground grant came through the
         * settings dialog and background location is still missing, it stops with a denied state
         * under the foreground name, without asking again. Otherwise it asks for
         * ACCESS_BACKGROUND_LOCATION, and that result replaces the foreground state.
         */
        private fun requestBackgroundLocationIfNeeded(fragment: Fragment, rationaleMessage: Boolean, rationaleInfo: String?, it: PermissionState): Observable<PermissionState> {
            if (it.granted && SdkVersion.isAtLeastAndroid10()) {
                if (it.permanentlyDeniedDialogShowed
                    && !hasAllPermissions(fragment.requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    return Observable.just(PermissionState(it.name, false))
                }
                return requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    fragment.getString(R.string.hwLocationPermissionTipForAndroid),
                    rationaleMessage,
                    rationaleInfo
                )
            }
            return Observable.just(it)
        }

        /**
         * Activity-recognition step for the other chain, run under the same condition as the
         * background step there; its result is dropped and the incoming state is passed on.
         * message carries requestLocation's withBackgroundLocation value.
         */
        private fun requestActivityRecognitionIfNeeded(message: Boolean, fragment: Fragment, permission: PermissionState): Observable<PermissionState> {
            if (permission.granted && SdkVersion.isAtLeastAndroid10() && (!permission.grantedBefore || message)) {
                return requestWithFragmentPermissions(
                    fragment,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    fragment.getString(R.string.hwActivityRecognitionTip)
                ).flatMap { Observable.just(permission) }
            }
            return Observable.just(permission)
        }

        /**
         * Fragment twin of the activity requestWithGoSetting; when the user went to settings,
         * permissions are read again through the fragment's context.
         */
        private fun requestWithGoSetting(fragment: Fragment, permissions: Array<out String>, goSetting: Boolean): Observable<PermissionState> {
            return if (goSetting) {
                if (hasPermissions(fragment.requireContext(), *permissions)) {
                    Observable.just(PermissionState(permissions.contentToString(), true, permanentlyDeniedDialogShowed = true, permanentlyDeniedDialogGoSettingClicked = true))
                        .doOnNext { LogUtil.d("JTPermission", "grant after go setting for ${it.name}") }
                } else {
                    Observable.just(PermissionState(permissions.contentToString(), false, permanentlyDeniedDialogShowed = true, permanentlyDeniedDialogGoSettingClicked = true))
                        .doOnNext { LogUtil.d("JTPermission", "deny after go setting for ${it.name}") }
                }
            } else {
                Observable.just(PermissionState(permissions.contentToString(), false, permanentlyDeniedDialogShowed = true))
                    .doOnNext { LogUtil.d("JTPermission", "deny after never ask for ${it.name}") }
            }
        }

        /**
         * Pre-Android 10 write request used by requestWriteStorage and requestWriteStorageLegacy.
         */
        private fun requestWriteStorageOnFragment(fragment: Fragment): Observable<PermissionState> {
            return requestWithFragmentPermissions(fragment, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), fragment.getString(R.string.hwWriteExternalStoragePermissionTipForAndroid))
        }

        /**
         * Activity write request with no Android version check of its own;
         * requestWriteStorageActivity adds that check before calling it.
         */
        fun requestWriteStorageOnActivity(activity: FragmentActivity): Observable<PermissionState> {
            return requestWithActivityPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), activity.getString(R.string.hwWriteExternalStoragePermissionTipForAndroid))
        }
    }

    /**
     * Outcome of a request, built on RxPermissions' Permission. name is the requested array's
     * contentToString or a single permission name, and rationale is stored as
     * shouldShowRequestPermissionRationale. grantedBefore marks short cuts that returned without a
     * system request. The two dialog flags record whether the settings dialog was shown and
     * whether its settings button was used.
     */
    class PermissionState(
        name: String,
        granted: Boolean,
        rationale: Boolean = false,
        val grantedBefore: Boolean = false,
        val permanentlyDeniedDialogShowed: Boolean = false,
        val permanentlyDeniedDialogGoSettingClicked: Boolean = false
    ) : Permission(name, granted, rationale) {
        /** Granted, under the name the new-chat call flow filters on. */
        val isConfirmed: Boolean get() = granted

        /** Whether it was granted before this request, under the name the conference screen reads. */
        val isAlreadyGranted: Boolean get() = grantedBefore

        /**
         * Prints every flag, under a prefix matching the log tag used in this file.
         */
        override fun toString(): String {
            return "JTPermission{" +
                    "name='" + name + '\'' +
                    ", granted=" + this.granted +
                    ", shouldShowRequestPermissionRationale=" + this.shouldShowRequestPermissionRationale +
                    ", grantedBefore=" + grantedBefore +
                    ", permanentlyDeniedDialogShowed=" + permanentlyDeniedDialogShowed +
                    ", permanentlyDeniedDialogGoSettingClicked=" + permanentlyDeniedDialogGoSettingClicked +
                    '}'
        }
    }
}
