/*
 * Shows a shared location on a map, with its name and address in a bottom sheet. Once location
 * permission and settings allow, it also shows the user's position, a rotated cone marker and the
 * distance between the two. View setup sizes the sheet and the floating buttons, then asks the map
 * fragment for the map. onMapReady stores that map, draws the destination and starts locate; every
 * camera and marker helper needs the stored map. locate chains a permission request, a location
 * settings check and a current-location fetch, and shares one pending result handler with the two
 * launchers registered in onCreate.
 */
package com.zenrimex.cyvabex.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.BundleCompat
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.conf.view.SheetBehavior
import com.cyvabex.R
import com.cyvabex.databinding.ImLocationPreviewSupportFragmentBinding
import app.binding2.ViewBindingDelegate
import colors.addAlpha
import app.livelocation.CompassButtonController
import sensor.HeadingSensor as PinDragDialog
import com.trello.rxlifecycle4.android.FragmentEvent
import location.LocationFetcher
import io.reactivex.rxjava3.core.Observable
import account.ViewClickObservables
import app.location.LocationSettings
import app.util2.LogUtil
import util.PermissionHelper
import util.disable
import util.dpToPx
import util.getThemeColor
import util.getThemeDimension
import util.isTablet
import util.openMapNavigation
import windowinsets.getInsetsOf
import windowinsets.setInsetsListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JTIMLocationPreviewSupportFragment : BaseLayoutFragment2(R.layout.im_location_preview_support_fragment),
    OnMapReadyCallback, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
    GoogleMap.OnCameraIdleListener {

    private val binding: ImLocationPreviewSupportFragmentBinding by ViewBindingDelegate()
    private lateinit var googleMap: GoogleMap
    /**
     * Each marker is created on its first draw and afterwards only updated in place; all three are
     * cleared with the view.
     */
    private var currentLocationMarker: Marker? = null
    private var destinationMarker: Marker? = null
    private var pinMarker: Marker? = null

    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    /**
     * One pending handler serves both launchers: whichever result arrives runs it and then clears
     * it, and a second assignment before any result replaces the first.
     */
    private var activityResultCallback: ((ActivityResult) -> Unit)? = null

    /**
     * Fallback launcher that opens the system location settings screen when a settings resolution
     * cannot be started.
     */
    private lateinit var activityResultLauncherForIntent: ActivityResultLauncher<Intent>

    /**
     * Read once, on first use in view setup; the arguments must hold a parcelable under KEY_DATA,
     * or the non-null assertion throws.
     */
    private val locationData: JTIMLocationData by lazy {
        BundleCompat.getParcelable(requireArguments(), KEY_DATA, JTIMLocationData::class.java)!!
    }

    /**
     * Looked up on every access from the current sheetView, so it always follows the live view
     * rather than an earlier one.
     */
    private val sheetBehavior: SheetBehavior<*>
        get() = SheetBehavior.from(binding.sheetView)

    /**
     * Evaluated once per fragment instance and then reused by view setup, the sheet callback and
     * map padding.
     */
    private val isWideLayout: Boolean by lazy { isTablet() }

    private lateinit var compassHelper: CompassButtonController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both launchers are registered in onCreate because the Activity Result API requires
        // registration before the fragment is started.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            activityResultCallback?.invoke(it)
            activityResultCallback = null
        }
        activityResultLauncherForIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            activityResultCallback?.invoke(it)
            activityResultCallback = null
        }
    }

    override fun onDestroy() {
        activityResultLauncher.unregister()
        activityResultLauncherForIntent.unregister()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // The markers belong to this view's map, so a recreated view's map draws its own.
        currentLocationMarker = null
        destinationMarker = null
        pinMarker = null
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // The root view takes the bottom system inset and the toolbar the top one, so content
        // stays clear of the system bars.
        view.setInsetsListener { v, insets ->
            v.updatePadding(bottom = insets.bottom)
            binding.toolbar.updatePadding(top = insets.top)
        }

        binding.subtitleText.text = locationData.name
        binding.titleText.text = locationData.address

        // A tap hands the destination coordinates to external navigation; the subscription ends at
        // DESTROY_VIEW.
        ViewClickObservables.clicks(binding.frameLayout).doOnNext {
            openMapNavigation(requireContext(), locationData.latitude, locationData.longitude)
        }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()

        binding.frameLayout.disable()

        val fabLocation = binding.fabLocation
        // The activated state picks the next tap's action. Activated means locate and focus on the
        // user. Deactivated means the camera was last put on the user, so the tap returns to the
        // destination and re-activates. Camera gestures also re-activate it.
        fabLocation.isActivated = true
        ViewClickObservables.clicks(fabLocation).doOnNext {
            if (fabLocation.isActivated) {
                locate(true)
            } else {
                moveCamera(LatLng(locationData.latitude, locationData.longitude))
                fabLocation.isActivated = true
            }
        }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()

        // Peek height and button margins depend on measured sizes, so they wait for the sheet's
        // first layout.
        binding.sheetView.doOnLayout {
            sheetBehavior.isDraggable = true
            sheetBehavior.isHideable = false
            // For a 600 px sheet with a 200 px frameLayout, the peek is 400 px less 24 dp in
            // pixels.
            val contentHeight = binding.sheetView.measuredHeight -
                    binding.frameLayout.measuredHeight -
                    dpToPx(24f)
            sheetBehavior.peekHeight = contentHeight
            // The sheet starts expanded, which is also the initial lastSettledState below, so
            // only a settle into collapsed or back again recentres the camera.
            sheetBehavior.state = SheetBehavior.STATE_EXPANDED

            if (!isWideLayout) {
                // These locals are captured by the callback below, so their values persist across
                // state changes for the life of this view.
                var lastState = sheetBehavior.state
                var lastSettledState = sheetBehavior.state
                var bottomSheetCameraPosition: LatLng? = null

                sheetBehavior.addCallback(object : SheetBehavior.SheetCallback() {
                    override fun onSlide(bottomSheet: View, slideOffset: Float, minOffset: Float) {
                        // Top padding is the top inset plus the action bar height, which keeps map
                        // content below the toolbar.
                        val mapPaddingLeftRight = dpToPx(11f)
                        val mapPaddingTop = requireView().getInsetsOf().top + getThemeDimension(android.R.attr.actionBarSize).toInt()
                        // The bottom padding is interpolated between peek and full sheet height.
                        // With a 300 px peek and a 700 px sheet, minOffset 0.5 gives 300 + 400 ×
                        // 0.5 = 500 px.
                        val mapPaddingBottom = (sheetBehavior.peekHeight + (binding.sheetView.measuredHeight - sheetBehavior.peekHeight) * minOffset).toInt()
                        googleMap.setPadding(mapPaddingLeftRight, mapPaddingTop, mapPaddingLeftRight, mapPaddingBottom)

                        // The locate button rides 16 dp above the current map padding, so it moves
                        // with the sheet.
                        binding.fabLocation.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                            bottomMargin = dpToPx(16f) + mapPaddingBottom
                        }
                    }

                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        // Comparing with lastState records the target only on the first DRAGGING
                        // report of a drag, not on repeats.
                        if (newState == SheetBehavior.STATE_DRAGGING && newState != lastState) {
                            // Saves the camera target when the sheet starts dragging.
                            bottomSheetCameraPosition = googleMap.cameraPosition.target
                        }
                        if (newState == SheetBehavior.STATE_EXPANDED || newState == SheetBehavior.STATE_COLLAPSED) {
                            if (newState != lastSettledState) {
                                // Moves back to the saved camera target once the sheet settles in a new state.
                                lastSettledState = newState
                                moveCamera(bottomSheetCameraPosition!!, zoom = false)
                            }
                        }
                        lastState = newState
                    }
                })
            }

            // On wide layouts the button sits 24 dp from the corner. Otherwise it starts 16 dp
            // above the full sheet height, matching the expanded start.
            binding.fabLocation.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                if (isWideLayout) {
                    marginEnd = dpToPx(24f)
                    bottomMargin = dpToPx(24f)
                } else {
                    bottomMargin = dpToPx(16f) + binding.sheetView.measuredHeight
                }
            }
        }

        // The 340 dp sheet container width here matches the 340 dp the map's left padding leaves
        // free in onMapReady.
        if (isWideLayout) {
            binding.fabCompass.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginEnd = dpToPx(24f)
            }

            binding.sheetContainer.updateLayoutParams {
                width = dpToPx(340f)
            }
        }

        (childFragmentManager.findFragmentById(R.id.my_location_map_fragment) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        // The built-in location layer is off; the fragment draws its own current-location marker
        // instead.
        map.isMyLocationEnabled = false

        map.setOnCameraMoveStartedListener(this)
        map.setOnCameraMoveListener(this)
        map.setOnCameraIdleListener(this)

        // On wide layouts the left padding is 340 + 15 dp, clearing the side sheet, and the bottom
        // padding is 19 dp. On narrow layouts the bottom padding is the sheet's measured height at
        // this moment.
        map.setPadding(if (isWideLayout) {
            dpToPx(340f) + dpToPx(15f)
        } else {
            dpToPx(11f)
        }, requireView().getInsetsOf().top + getThemeDimension(android.R.attr.actionBarSize).toInt(), dpToPx(11f), if (isWideLayout) {
            dpToPx(19f)
        } else {
            binding.sheetView.measuredHeight
        })

        // The built-in compass, location and zoom controls are off; the floating buttons take
        // their place.
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        map.uiSettings.isZoomControlsEnabled = false

        try {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(),
                    R.raw.style_json));
        } catch (e: Resources.NotFoundException) {
        }

        // From here on moveCamera, the draw helpers and the sheet callback can use the map.
        googleMap = map

        // The controller is bound to fabCompass and this map; the camera move and idle listeners
        // drive it.
        compassHelper = CompassButtonController(binding.fabCompass, googleMap)

        val lat = locationData.latitude
        val lng = locationData.longitude

        val latLng = LatLng(lat, lng)
        drawDestinationMarker(latLng)
        // Jumps straight to the destination at zoom 16. locate(false) then adds the user marker
        // and distance without moving the camera.
        moveCamera(latLng, false)
        locate(false)
    }

    override fun onCameraIdle() {

        // Once the camera stops, the compass button is faded.
        compassHelper.fadeOut()

    }

    override fun onCameraMove() {

        // Keeps the compass button's rotation in step with the camera while it moves.
        compassHelper.updateRotation()

    }

    /**
     * With zoom set, the update uses the fixed level 16. Without it the current zoom is kept,
     * which is how sheet recentring and focusing on the user move the camera. With animate off,
     * the move is instant.
     */
    private fun moveCamera(latLng: LatLng, animate: Boolean = true, zoom: Boolean = true) {
        val u = if (zoom) {
            CameraUpdateFactory.newLatLngZoom(latLng, 16f)
        } else {
            CameraUpdateFactory.newLatLng(latLng)
        }
        if (animate) {
            googleMap.animateCamera(u)
        } else {
            googleMap.moveCamera(u)
        }
    }

    private fun drawPinMarker(latLng: LatLng, rotation: Float) {
        // The marker is built once. Later calls only change its rotation and ignore latLng.
        pinMarker.let {
            if (it != null) {
                it.rotation = rotation
            } else {
                // The icon is a triangle from the top edge to a bottom tip, shaded from half-alpha
                // primary at the tip to transparent at the top. With the default bottom-centre
                // anchor, the tip sits on latLng. Making it flat makes its rotation relative to
                // the map rather than the screen.
                val markerOptions = MarkerOptions()
                val width = dpToPx(46f)
                val height = dpToPx(120f)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                val path = android.graphics.Path()
                path.moveTo(0f, 0f)
                path.lineTo(width.toFloat(), 0f)
                path.lineTo((width / 2f), height.toFloat())
                path.close()
                val paint = Paint().apply {
                    isAntiAlias = true
                    style = Paint.Style.FILL
                    shader = android.graphics.LinearGradient((width / 2f), height.toFloat(), (width / 2f), 0f,
                        intArrayOf(getThemeColor(R.attr.primary).addAlpha(.5f), 0x00000000), null, android.graphics.Shader.TileMode.CLAMP)
                }
                canvas.drawPath(path, paint)
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                markerOptions.position(latLng)
                markerOptions.rotation(rotation)
                // zIndex 1 keeps it below the destination marker at 2.
                markerOptions.zIndex(1f)
                pinMarker = googleMap.addMarker(markerOptions)
                pinMarker?.isFlat = true
            }
        }
    }

    private fun drawCurrentLocationMarker(latLng: LatLng) {
        currentLocationMarker.let {
            if (it != null) {
                it.position = latLng
            } else {
                val markerOptions = MarkerOptions()
                // A 20 dp white disc with a primary dot of 7 dp radius leaves a 3 dp white ring,
                // since 10 − 7 = 3.
                val size = dpToPx(20f)
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val paint = Paint().apply {
                    isAntiAlias = true
                    color = ContextCompat.getColor(requireContext(), R.color.white)
                }
                val canvas = Canvas(bitmap)
                canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
                paint.color = getThemeColor(R.attr.primary)
                canvas.drawCircle(size / 2f, size / 2f, dpToPx(7f).toFloat(), paint)
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                markerOptions.position(latLng)
                markerOptions.zIndex(1f)
                currentLocationMarker = googleMap.addMarker(markerOptions)
                // The marker is anchored at its centre so the dot sits exactly on the fix.
                currentLocationMarker?.setAnchor(0.5f, 0.5f)
            }
        }
    }

    private fun drawDestinationMarker(latLng: LatLng) {
        destinationMarker.let {
            if (it != null) {
                it.position = latLng
            } else {
                val markerOptions = MarkerOptions()
                // The anchor at 0.9 of the height puts a point near the drawable's bottom on the
                // coordinate; zIndex 2 draws it above the other markers.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin))
                markerOptions.position(latLng)
                markerOptions.zIndex(2f)
                destinationMarker = googleMap.addMarker(markerOptions)
                destinationMarker?.setAnchor(0.5f, 0.9f)
            }
        }
    }

    private fun requestPinPlacement(latLng: LatLng) {
        // Each Float the dialog reports becomes the cone's rotation at latLng. Because
        // drawPinMarker builds only once, later reports just rotate the existing marker.
        PinDragDialog(requireContext(), lifecycleOwner = this) {
            drawPinMarker(latLng, it)
        }.show()
    }

    private fun locate(focusOnLocation: Boolean) {
        // Each permission result is mapped to its granted flag, and denials are dropped, so
        // nothing further happens for them.
        PermissionHelper.requestEach(this).map {
            it.granted
        }.filter {
            it
        }.flatMap {
            // Every branch emits one Boolean and completes: true for satisfied settings, false
            // when they cannot be changed, otherwise the outcome of a resolution.
            Observable.create<Boolean> { emitter ->
                lifecycleScope.launch {
                    try {
                        LocationSettings.checkLocationSettings2(requireContext(), LocationUtils.createLocationRequest(), true)
                        emitter.onNext(true)
                        emitter.onComplete()
                    } catch (e: ApiException) {
                        when (e.statusCode) {
                            // This status cannot be resolved by a dialog, so the chain stops after
                            // the error is logged under the class name tag.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                LogUtil.error(getClassName(), "SETTINGS_CHANGE_UNAVAILABLE:$e")
                                emitter.onNext(false)
                                emitter.onComplete()
                            }
                            else -> {
                                try {
                                    // The handler is stored before launching so the result finds
                                    // it; RESULT_OK counts as success.
                                    activityResultCallback = {
                                        emitter.onNext(it.resultCode == Activity.RESULT_OK)
                                        emitter.onComplete()
                                    }
                                    LocationSettings.startResolution(e, activityResultLauncher)
                                } catch (e1: Throwable) {
                                    // If the resolution cannot start, the system settings screen
                                    // opens. On return, success is judged by whether GPS is now
                                    // enabled, not by the result code.
                                    activityResultCallback = {
                                        emitter.onNext(LocationUtils.isGpsEnabled(requireContext()))
                                        emitter.onComplete()
                                    }
                                    activityResultLauncherForIntent.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                                }
                            }
                        }
                    }
                }
            }
        }.filter {
            // Unresolved settings end the chain here.
            it
        }.doOnNext {
            lifecycleScope.launch {
                // The fix is fetched on the IO dispatcher, and the marker and UI work resumes in
                // lifecycleScope. A null fix changes nothing.
                val currentLocation = withContext(Dispatchers.IO) {
                    LocationFetcher.awaitCurrentLocation(requireContext())
                }
                if (currentLocation != null) {
                    val latLng = LatLng(currentLocation.latitude, currentLocation.longitude)
                    // Only the first fix of this view, while no user marker exists yet, opens the
                    // pin placement dialog.
                    if (currentLocationMarker == null) {
                        requestPinPlacement(latLng)
                    }
                    drawCurrentLocationMarker(latLng)
                    // Focusing pans with the current zoom and deactivates the button, so its next
                    // tap returns to the destination.
                    if (focusOnLocation) {
                        moveCamera(latLng, true, false)
                        binding.fabLocation.isActivated = false
                    }
                    // The footer shows the formatted distance between the destination and the
                    // current fix.
                    binding.footerText.text = LocationUtils.formatDistance(requireContext(), LocationUtils.createLocation(locationData.latitude, locationData.longitude), LocationUtils.createLocation(currentLocation.latitude, currentLocation.longitude))
                }
            }

        }.subscribe()
    }

    override fun onCameraMoveStarted(reason: Int) {

        // Only user gestures re-activate the button, so animations started by moveCamera keep the
        // deactivated state.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            binding.fabLocation.isActivated = true
        }

    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    /**
     * Used as the log tag when the location settings check fails.
     */
    override fun getClassName(): String {
        return "JTIMLocationPreviewSupportFragment"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getTrackFrom(): String {
        return ""
    }

    companion object {

        private const val KEY_DATA = "key_data"
    }

}
