/*
 * Scans QR codes from the live camera preview or from a photo picked from media, and acts on the
 * first decoded URL. Camera frames go through onFrameAnalyzed and picked photos through
 * onPhotoPicked and photoScan; both call handleBarcode. handleBarcode sends profile links carrying
 * a "u" parameter to a friend lookup that opens a relation card, and sends every other URL to
 * AppLinkHandler, with a web view as fallback. The processing flag is shared by all paths: it is
 * set when a request subscribes and cleared when the request fails or ends, so later frames are
 * ignored while a request runs.
 */
package com.zenrimex.cyvabex.ui.camera

import android.app.Activity
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.content.res.AppCompatResources
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.databinding.OnRebindCallback
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseActivityKt
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import app.databinding.CameraPreviewBinding
import app.dialog.MessageDialogFragment
import app.errors.ErrorCodeException
import recyclerview.insets.applyPaddingDefaults as applyWindowInsets
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import com.trello.rxlifecycle4.android.ActivityEvent
import friend.lookup.FriendLookup
import okhttp3.internal.closeQuietly
import res.R
import account.RxViews
import app.window.windowController
import app.util2.AccountNameValidator
import app.util2.AppLinkHandler
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.SystemServices
import app.util2.ThemeUtils
import java.io.IOException

class JTScanQRActivity : BaseActivityKt<CameraPreviewBinding>(), MediaPlayer.OnCompletionListener {

    /**
     * Read once from the launching intent and null when the extra is absent. It decides the title
     * behaviour in onThemeReady and whether the photo menu item appears.
     */
    private val decoration by lazy { intent.getStringExtra("extra_decoration") }

    override fun getTrackFrom(): String = "QR"

    override fun getLayoutId(): Int = R.layout.activity_jt_scan_qr

    override fun getTitleText(): String = ""

    override fun getLogTag(): String = "JTScanQRActivity"

    override fun onThemeReady(savedInstanceState: Bundle?) {
        super.onThemeReady(savedInstanceState)
        windowController.setLightBars(false)
        binding.toolbar.applyWindowInsets(bottom = false)
        binding.titleView.applyWindowInsets(top = false)

        // startLineAnimation uses the overlay's measuredHeight, so it only runs after a real
        // layout. The listener removes itself first, so the animation starts once and not on every
        // later layout change.
        if (binding.overlayView.isLaidOut && !binding.overlayView.isLayoutRequested) {
            startLineAnimation()
        } else {
            binding.overlayView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    binding.overlayView.removeOnLayoutChangeListener(this)
                    startLineAnimation()
                }
            })
        }

        // In the add-kids mode the title view only shows a label and the toolbar title is set
        // after binding. In every other mode, tapping the title opens MyQRActivity, and the click
        // stream is disposed on destroy.
        if (decoration == "decoration_family_add_kids") {
            binding.addOnRebindCallback(TitleRebindCallback())
            binding.titleView.setText(R.string.family_my_qr_code)
        } else {
            RxViews.clicks(binding.titleView)
                .doOnNext {
                    MyQRActivity.start(this)
                }
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe()
        }
        setupBeep()
        setupCamera()
    }

    override fun onCompletion(mp: MediaPlayer) {
        // Rewinds after each playback so the next start() in playBeepAndVibrate plays the tone
        // from the beginning again.
        mp.seekTo(0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The photo item is added only when no decoration was passed, null or empty. Its
        // Menu.FIRST id is the one onOptionsItemSelected matches to call pickPhoto.
        if (decoration.isNullOrEmpty()) {
            menu.add(
                Menu.NONE,
                Menu.FIRST,
                0,
                getString(R.string.common_photo),
            ).apply {
                icon = AppCompatResources.getDrawable(
                    this@JTScanQRActivity,
                    ThemeUtils.getResourceId(this@JTScanQRActivity, R.attr.ic_pack_single_ag_scan)
                )
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return true
    }

    override fun onDestroy() {
        // Releases the ML Kit scanner and, if a beep player was prepared, stops and frees it
        // before the base class tears down.
        scanner.closeQuietly()
        player?.run {
            stop()
            reset()
            release()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == Menu.FIRST) {
            pickPhoto()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The line moves down by the overlay's full height over 2000 ms. The fade from 1 to 0 starts
     * 1000 ms in and lasts 500 ms, so it ends at 1500 ms, before the movement ends.
     */
    private fun startLineAnimation() {
        val alpha = AlphaAnimation(1f, 0f)
        alpha.startOffset = 1000
        alpha.duration = 500
        alpha.repeatCount = 0
        alpha.repeatMode = Animation.RESTART
        alpha.interpolator = LinearInterpolator()
        val translate = TranslateAnimation(
            Animation.ABSOLUTE,
            0f, Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE,
            binding.overlayView.measuredHeight.toFloat()
        )
        translate.duration = 2000
        translate.repeatCount = 0
        translate.repeatMode = Animation.RESTART
        translate.interpolator = LinearInterpolator()
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(alpha)
        animationSet.addAnimation(translate)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // Restart the finished set so the scan line keeps looping
                binding.imageView.startAnimation(animation)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        binding.imageView.startAnimation(animationSet)
    }

    private fun setupBeep() {
        // The beep is set up only in normal ringer mode, so in silent or vibrate mode player stays
        // null and no tone plays. The volume keys are mapped to the music stream that the tone
        // uses.
        val audioService = SystemServices.getAudioManager(this)
        val ringerMode = audioService.ringerMode
        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            volumeControlStream = AudioManager.STREAM_MUSIC
            player = MediaPlayer()
            player?.run {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener(this@JTScanQRActivity)
                val descriptor = resources.openRawResourceFd(R.raw.toneburst)
                try {
                    setDataSource(
                        descriptor.fileDescriptor, descriptor.startOffset,
                        descriptor.length
                    )
                    setVolume(BEEP_VOLUME, BEEP_VOLUME)
                    prepare()
                } catch (ioe: IOException) {
                    // A failed load leaves player null, so playBeepAndVibrate just skips the tone.
                    // The descriptor is still closed in finally.
                    player = null
                } finally {
                    descriptor.closeQuietly()
                }
            }
        }
    }

    private fun playBeepAndVibrate() {
        // runCatching swallows any exception from start(), so a player in a bad state never stops
        // handling. The vibration always runs, even when there is no player.
        runCatching {
            player?.start()
        }
        SystemServices.getVibrator(this).vibrate(VIBRATE_DURATION)
    }

    private fun pickPhoto() {
        // The callback sends the picker's result to onPhotoPicked under the fixed key
        // "JTPickPhoto".
        val launcher = activityResultRegistry.register(
            "JTPickPhoto",
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onPhotoPicked(result)
        }
        val intent = MediaPickActivity.getLaunchIntent(
            this,
            1,
            false,
            false,
            false,
            false,
            null,
            1,
            false,
            300000L,
            9
        )
        launcher.launch(intent)
    }

    private fun setupCamera() {
        val previewView: PreviewView = binding.previewView

        // With the main executor, both the analyzer and its result callback run on the main
        // thread, so onFrameAnalyzed and handleBarcode touch processing from one thread.
        // bindToLifecycle starts and stops the camera with this activity's lifecycle.
        val cameraController = LifecycleCameraController(baseContext)
        cameraController.setImageAnalysisAnalyzer(
            ContextCompat.getMainExecutor(this),
            MlKitAnalyzer(
                listOf(scanner),
                CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED,
                ContextCompat.getMainExecutor(this)
            ) { result ->
                onFrameAnalyzed(result)
            }
        )

        cameraController.bindToLifecycle(this)
        previewView.controller = cameraController
    }

    private fun onFrameAnalyzed(result: MlKitAnalyzer.Result?) {
        // A frame is dropped when there is no result, no output from this scanner, no barcode, or
        // a first barcode with no URL payload. So QR codes holding plain text are ignored silently
        // in camera mode. Only the first barcode of a frame is used.
        if (result == null) return
        val barcodeResults = result.getValue(scanner)
            ?: return
        val barcodeResult = barcodeResults.firstOrNull() ?: return
        val display = barcodeResult.url?.url ?: return
        if (!processing) {
            handleBarcode(display)
        }
    }

    private fun onPhotoPicked(result: ActivityResult) {
        // A cancelled pick or a result without an "out_media" MediaFile is ignored. Decoding runs
        // on IO in lifecycleScope, so it is cancelled when the activity is destroyed.
        val data = result.data ?: return
        val mediaFile: MediaFile =
            IntentCompat.getParcelableExtra(data, "out_media", MediaFile::class.java) ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            photoScan(mediaFile)
        }
    }

    private suspend fun photoScan(mediaFile: MediaFile) {
        // If the image file cannot be decoded, the failure is only logged and the user sees no
        // message.
        val inputImage = runCatching {
            InputImage.fromFilePath(this@JTScanQRActivity, mediaFile.uri)
        }.getOrElse { e ->
            LogUtil.error(logTag, "scanFromPhoto fail, $mediaFile", e)
            return
        }
        // Scanning and the follow-up UI run on the main thread, matching the camera path. Unlike
        // that path, a photo with no barcode or no URL payload shows the invalid QR code message.
        withContext(Dispatchers.Main) {
            val task = scanner.process(inputImage)
            val barcodeResults = task.await()
            val barcodeResult = barcodeResults.firstOrNull()
            val display = barcodeResult?.url?.url
            if (display.isNullOrEmpty()) {
                MessageUtils.showText(getString(R.string.qr_code_error_invalid))
                return@withContext
            }
            if (!processing) {
                handleBarcode(display)
            }
        }
    }

    private fun handleBarcode(barcode: String) {
        LogUtil.info(logTag, "handleBarcode:$barcode")
        playBeepAndVibrate()
        if (barcode.startsWith("https://family.messenger.example/") ||
            barcode.startsWith("https://messenger.example/") ||
            barcode.startsWith("https://www.messenger.example/")
        ) {
            // Profile links carry the user id in the "u" query parameter
            val userId = Uri.parse(barcode).getQueryParameter("u")
            if (!userId.isNullOrBlank()) {
                // On subscribe, onCameraRequestDenied marks processing and shows the dialog. A
                // found friend opens the card and finishes the activity. An error goes to
                // onScanFailed, which clears processing and dismisses the dialog, and
                // onErrorResumeWith then ends the stream quietly.
                FriendLookup.findFriendByCyvaBexId(helper, userId)
                    .doOnNext {
                        openFriendCard(it)
                    }
                    .doOnError {
                        onScanFailed(it)
                    }
                    .onErrorResumeWith(Observable.empty())
                    .doOnSubscribe {
                        onCameraRequestDenied(it)
                    }
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe()
                return
            }
        }
        // AppLinkHandler emits a Boolean that onUrlResult uses. doOnSubscribe sets processing
        // before any emission. doFinally clears it and dismisses the dialog on completion, error
        // or disposal, so scanning resumes whenever the activity stays open.
        AppLinkHandler.handleLink(this, barcode)
            .doOnError {
                onBarcodeError(it)
            }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe {
                onCameraDenied(it)
            }
            .doFinally {
                processing = false
                MessageDialogFragment.dismissFromActivity(this@JTScanQRActivity)
            }
            .doOnNext {
                onUrlResult(barcode, it)
            }
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe()
    }

    private fun openFriendCard(friend: ServerFriend) {
        // The Person is tagged as added from "QR Code" before the card opens. RESULT_OK and
        // finish() close the scanner behind the card.
        val person = Person.fromServerFriend(friend)
            .putUserInfoAddFrom("QR Code")
        JTRelationDetailsSupportFragment.start(this, person)
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun onBarcodeError(e: Throwable) {
        // A toast appears only for an ErrorCodeException whose reason is not -150. Any other error
        // is dropped without a message.
        if (e is ErrorCodeException) {
            if (e.reason != -150) {
                MessageUtils.showToast(R.string.tip_dat)
            }
        }
    }

    private fun onCameraRequestDenied(it: Disposable) {
        // Marks the scan as busy so frames are ignored, and shows a cancelable dialog while the
        // request runs. It has the same body as onCameraDenied.
        processing = true
        MessageDialogFragment.showInActivityCancelable(this, getString(R.string.dialog_tip_scan_camera_failed))
    }

    private fun onCameraDenied(it: Disposable) {
        processing = true
        MessageDialogFragment.showInActivityCancelable(this, getString(R.string.dialog_tip_scan_camera_failed))
    }

    private fun onUrlResult(barcode: String, result: Boolean) {
        // If the link handler returned true, the activity finishes with RESULT_OK. Otherwise the
        // URL goes to the web view, and only if that open succeeds does the activity finish, with
        // no transition. If both return false, the scanner stays open.
        if (result || WebViewActivity.openUrl(this, barcode, null, trackFrom, true)) {
            setResult(Activity.RESULT_OK)
            finish()
            if (!result) {
                overridePendingTransition(0, 0)
            }
        }
    }

    private fun onScanFailed(it: Throwable) {
        LogUtil.warn(logTag, "scan failed:$it")
        MessageUtils.showToast(R.string.tip_dat)
        // Clears the busy state that onCameraRequestDenied set, so a later frame can trigger a new
        // lookup.
        processing = false
        MessageDialogFragment.dismissFromActivity(this)
    }

    /**
     * Sets the add-kids toolbar title after the binding's first bind pass. It then unregisters
     * itself, so later rebinds do not set the title again.
     */
    private class TitleRebindCallback : OnRebindCallback<CameraPreviewBinding>() {

        override fun onBound(binding1: CameraPreviewBinding) {
            binding1.removeOnRebindCallback(this)
            binding1.toolbar.setTitle(R.string.family_scan_add_kids)
        }
    }

    companion object {
        /**
         * Gain for both left and right channels of the beep, on MediaPlayer's 0 to 1 scale.
         */
        private const val BEEP_VOLUME = 0.10f
        /**
         * Vibration length in milliseconds, used on every handled barcode.
         */
        private const val VIBRATE_DURATION = 200L
        private fun createScanner(): BarcodeScanner {
            // The scanner is limited to QR codes, so other barcode formats are never decoded on
            // either the camera or the photo path.
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()

            return BarcodeScanning.getClient(options)
        }

        private fun createBarcodeHelper(): AccountNameValidator {
            return AccountNameValidator()
        }
    }

    /**
     * Null unless setupBeep prepared the tone in normal ringer mode.
     */
    private var player: MediaPlayer? = null

    /**
     * True from subscription of a lookup or link request until it fails or ends. Both scan paths
     * check it before calling handleBarcode.
     */
    private var processing = false

    /**
     * Created on first use, in setupCamera. The same instance is used for camera frames, photo
     * scans and the lookup of analyzer results, and it is closed in onDestroy.
     */
    private val scanner by lazy { createScanner() }

    /**
     * Passed to FriendLookup when resolving a profile link's user id.
     */
    private val helper by lazy { createBarcodeHelper() }
}
