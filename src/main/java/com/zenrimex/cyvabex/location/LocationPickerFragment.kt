/*
 * Shows a map for picking a place: it centres the camera on a device fix, marks that fix with a
 * dot and a heading cone, and resolves an address for wherever the camera settles. The address
 * appears in a bottom-sheet panel whose share button returns the name, address and coordinates as
 * the fragment result. Control starts in onMapReady, which configures the map and runs the chain
 * in requestPermissionAndLocate: permission, then location settings, then a fetch. Each fix, and
 * each camera idle while the centre pin shows, is posted as a LocationEvent; the EventBus
 * subscription turns each event into an address lookup through switchMap, so a newer event cancels
 * the older lookup. The launchers registered in onCreate hand their results to ensureGpsEnabled
 * through pendingResultCallback.
 */
package com.zenrimex.cyvabex.location

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.location.Location
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.conf.view.SheetBehavior
import app.util2.ColorUtils
import app.livelocation.CompassButtonController
import databinding.ImLocationPickerSupportFragmentBinding
import databinding.JtimLayoutLocationInfoWindowBinding
import databinding.JtimLayoutLocationLoadingPanelBinding
import databinding.JtimLayoutLocationRetryPanelBinding
import app.binding2.ViewBindingDelegate
import app.dialog2.ConfirmDialog
import errors.AddressException
import location.LocationFetcher
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.system.MtcDelegate
import res.R
import account.EventBus
import account.NetworkTransformers
import account.Schedulers
import account.ViewClickObservables
import sensor.HeadingSensor
import app.location.LocationSettings
import recyclerview.insets.WindowInsetsHelper as InsetsUtil
import app.util2.ActivityUtil
import app.util2.LogUtil
import util.PermissionHelper

class LocationPickerFragment : BaseLayoutFragment2(R.layout.im_location_picker_support_fragment),
    com.google.android.gms.maps.OnMapReadyCallback,
    com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener,
    com.google.android.gms.maps.GoogleMap.OnCameraMoveListener,
    com.google.android.gms.maps.GoogleMap.OnCameraIdleListener {

    /**
     * Carries either a real device fix or a bare latitude/longitude built from the camera target;
     * onMapReady observes it to trigger address resolution.
     */
    class LocationEvent(val location: Location)

    private val binding: ImLocationPickerSupportFragmentBinding by ViewBindingDelegate()
    /**
     * Reads googleMap, so it must not be touched before onMapReady. On first access it positions
     * the pin once, from the camera target's screen point. The pin's horizontal centre (76dp wide)
     * and the point 90% down its 82dp height both land on the target. For example, if
     * ActivityUtil.dp(this, 76f) returns 228 and the target is at x 540, marginStart becomes 540 -
     * 114 = 426.
     */
    private val centerPin: AppCompatImageView by lazy {
        val pin = binding.jtimCenterPin
        val screenPos = googleMap.getProjection().toScreenLocation(googleMap.getCameraPosition().target)
        val lp = pin.layoutParams as ViewGroup.MarginLayoutParams
        lp.marginStart = screenPos.x - ActivityUtil.dp(this, 76f) / 2
        lp.topMargin = screenPos.y - (ActivityUtil.dp(this, 82f) * 0.9f).toInt()
        pin.layoutParams = lp
        pin
    }
    /**
     * Assigned only in onMapReady; the camera, marker and pin helpers all depend on it.
     */
    private lateinit var googleMap: com.google.android.gms.maps.GoogleMap
    /**
     * Heading cone marker: created on the first heading reading, then only rotated by the sensor
     * and moved by later fixes.
     */
    private var pinMarker: com.google.android.gms.maps.model.Marker? = null
    /**
     * Centre dot for the latest fix. Its being non-null also marks that at least one fix has
     * landed, which onLocationReady and the retry button both check.
     */
    private var locationMarker: com.google.android.gms.maps.model.Marker? = null
    private val sheetBehavior by lazy { SheetBehavior.from(binding.jtimLayoutBottomSheet) }
    private lateinit var compassHelper: CompassButtonController
    /**
     * Both launchers report into pendingResultCallback, which they clear after one call, so only
     * one settings resolution can be pending at a time.
     */
    private lateinit var activityResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private lateinit var activityResultLauncherForIntent: ActivityResultLauncher<Intent>
    private var pendingResultCallback: ((ActivityResult) -> Unit)? = null
    /**
     * Measures the info window layout with unconstrained specs to get its natural height. Every
     * panel uses this height, and so does the sheet's peek height, so swapping panels never
     * changes the sheet size.
     */
    private val infoWindowHeight by lazy {
        val tempView = DataBindingUtil.inflate<JtimLayoutLocationInfoWindowBinding>(
            LayoutInflater.from(requireContext()),
            R.layout.jtim_layout_location_info_window,
            null, false
        ).root
        tempView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        tempView.measuredHeight
    }

    private val isTabletLayout by lazy { ActivityUtil.isTablet(this) }

    /**
     * The heading sensor is tied to this fragment's lifecycle. Every reading calls showPinMarker
     * with the location captured here, but that location only matters for the call that creates
     * the marker.
     */
    private fun showPinAt(loc: LatLng) {
        HeadingSensor(requireContext(), lifecycleOwner = this, onHeadingChanged = { rotation ->
            showPinMarker(loc, rotation)
        }).start()
    }

    /**
     * Both branches use a fixed zoom of 16; the flag only chooses between an animated and an
     * instant move.
     */
    private fun moveCamera(loc: LatLng, animate: Boolean) {
        val update = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(loc, 16f)
        if (animate) googleMap.animateCamera(update)
        else googleMap.moveCamera(update)
    }

    /**
     * The root view takes the bottom inset as padding and the toolbar takes the top inset; the
     * other padding sides are kept.
     */
    private fun applyWindowInsets(view: View, insets: Insets) {
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.bottom)
        val toolbar = binding.toolbar
        toolbar.setPadding(toolbar.paddingLeft, insets.top, toolbar.paddingRight, toolbar.paddingBottom)
    }

    /**
     * Once the marker exists, a call only changes its rotation; a new position comes from
     * onLocationReady instead.
     */
    private fun showPinMarker(loc: LatLng, rotation: Float) {
        val marker = pinMarker
        if (marker != null) {
            marker.setRotation(rotation)
            return
        }
        val map = googleMap
        val options = MarkerOptions()
        // The bitmap is 46dp wide and 120dp tall. The triangle's base spans the top edge and its
        // tip sits at the bottom centre.
        val bubbleW = ActivityUtil.dp(this, 46f)
        val bubbleH = ActivityUtil.dp(this, 120f)
        val bitmap = Bitmap.createBitmap(bubbleW, bubbleH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Heading cone: a triangle fading out from its tip
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(bubbleW.toFloat(), 0f)
            lineTo(bubbleW / 2f, bubbleH.toFloat())
            close()
        }
        val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            // The gradient runs from the tip (bottom) to the base (top): half-alpha
            // locationMarkerColor at the tip, clamped to transparent at the base.
            shader = LinearGradient(
                bubbleW / 2f, bubbleH.toFloat(),
                bubbleW / 2f, 0f,
                intArrayOf(
                    ColorUtils.withAlpha(ActivityUtil.attrColor(this@LocationPickerFragment, R.attr.locationMarkerColor), 0.5f),
                    Color.TRANSPARENT
                ), null, Shader.TileMode.CLAMP
            )
        }
        canvas.drawPath(path, paint)
        options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap))
        options.position(loc)
        // The marker's default anchor is the bottom centre of the icon, which is where the cone's
        // tip lies, so the cone rotates about the fix.
        options.rotation(rotation)
        options.zIndex(1f)
        // A flat marker lies on the map and keeps its rotation relative to the map rather than the
        // screen. zIndex 1 keeps the cone under the centre dot, which uses 2.
        pinMarker = map.addMarker(options)?.also { it.setFlat(true) }
    }

    /**
     * The first call creates the dot; later calls only move it.
     */
    private fun updateCenterMarker(loc: LatLng) {
        locationMarker?.setPosition(loc)
        if (locationMarker != null) return
        googleMap.apply {
            val options = MarkerOptions()
            // A 20dp square bitmap holds two concentric circles drawn with the same paint, whose
            // colour changes between draws.
            val size = ActivityUtil.dp(this@LocationPickerFragment, 20f)
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val paint = Paint().apply {
                isAntiAlias = true
                color = ContextCompat.getColor(this@LocationPickerFragment.requireContext(), R.color.cyvabexColor8)
            }
            val canvas = Canvas(bitmap)
            // The outer circle has a 10dp radius and the inner one 7dp, which leaves a 3dp ring in
            // cyvabexColor8.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
            paint.color = ActivityUtil.attrColor(this@LocationPickerFragment, R.attr.locationMarkerColor)
            canvas.drawCircle(size / 2f, size / 2f, ActivityUtil.dp(this@LocationPickerFragment, 7f).toFloat(), paint)
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap))
            options.position(loc)
            options.zIndex(2f)
            locationMarker = addMarker(options)
            // A centred anchor puts the middle of the dot on the fix, unlike the cone's tip
            // anchor.
            locationMarker?.setAnchor(0.5f, 0.5f)
        }
    }

    /**
     * Setting visibility is the first read of centerPin at the latest, so its lazy margins are
     * computed here if no camera idle came earlier. From now on, onCameraIdle resolves the camera
     * target.
     */
    private fun showCenterPinAt(loc: LatLng) {
        centerPin.isVisible = true
    }

    private fun showLoading() {
        loadingPanelShow()
    }

    /**
     * Programmatic moves, such as moveCamera after a fix, leave the FAB state as it is.
     */
    override fun onCameraMoveStarted(reason: Int) {
        if (reason == com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            // While activated after a fix, the retry button resolves the address at the camera target instead
            // of locating again.
            binding.fabLocation.isActivated = true
        }
    }

    /**
     * Like the retry and address panels, this replaces the view at index 1 of the bottom sheet.
     * The first child stays, so only one panel is ever shown below jtimInfoWindowAnchor.
     */
    private fun loadingPanelShow() {
        val bind = DataBindingUtil.inflate<JtimLayoutLocationLoadingPanelBinding>(
            LayoutInflater.from(requireContext()),
            R.layout.jtim_layout_location_loading_panel,
            null, false
        )
        val panelView = bind.root
        // Without this removal, repeated calls would stack panels in the sheet.
        if (binding.jtimLayoutBottomSheet.childCount > 1) {
            binding.jtimLayoutBottomSheet.removeViewAt(1)
        }
        // The height is fixed at infoWindowHeight so the loading panel matches the address panel
        // it stands in for.
        binding.jtimLayoutBottomSheet.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, infoWindowHeight)
        // 限制 panelView 的左右边界在 jtimLayoutBottomSheet 内
        val set = androidx.constraintlayout.widget.ConstraintSet()
        set.clone(binding.jtimLayoutBottomSheet)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.START,
            androidx.constraintlayout.widget.ConstraintSet.PARENT_ID, androidx.constraintlayout.widget.ConstraintSet.START)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.TOP,
            binding.jtimInfoWindowAnchor.id, androidx.constraintlayout.widget.ConstraintSet.BOTTOM)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.END,
            androidx.constraintlayout.widget.ConstraintSet.PARENT_ID, androidx.constraintlayout.widget.ConstraintSet.END)
        set.applyTo(binding.jtimLayoutBottomSheet)
    }

    /**
     * Shown when no device location could be fetched; it uses the same single-slot swap as the
     * other panels.
     */
    private fun showRetryPanel() {
        val bind = DataBindingUtil.inflate<JtimLayoutLocationRetryPanelBinding>(
            LayoutInflater.from(requireContext()),
            R.layout.jtim_layout_location_retry_panel,
            null, false
        )
        bind.jtimTvRetry.setOnClickListener {
            // An activated FAB after a fix has landed means the camera was moved by a gesture,
            // so the camera target is resolved. Otherwise a fresh fix is requested.
            if (binding.fabLocation.isActivated && locationMarker != null) {
                val loc = googleMap.getCameraPosition().target
                // The String cast picks Location's provider constructor, since a bare null would
                // also match the copy constructor. The location is posted so the same EventBus
                // address path runs.
                EventBus.post(LocationEvent(location = Location(null as String?).apply {
                    latitude = loc.latitude
                    longitude = loc.longitude
                }))
            } else {
                requestPermissionAndLocate()
            }
        }
        val panelView = bind.root
        if (binding.jtimLayoutBottomSheet.childCount > 1) {
            binding.jtimLayoutBottomSheet.removeViewAt(1)
        }
        binding.jtimLayoutBottomSheet.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, infoWindowHeight)
        val set = androidx.constraintlayout.widget.ConstraintSet()
        set.clone(binding.jtimLayoutBottomSheet)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.START,
            androidx.constraintlayout.widget.ConstraintSet.PARENT_ID, androidx.constraintlayout.widget.ConstraintSet.START)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.TOP,
            binding.jtimInfoWindowAnchor.id, androidx.constraintlayout.widget.ConstraintSet.BOTTOM)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.END,
            androidx.constraintlayout.widget.ConstraintSet.PARENT_ID, androidx.constraintlayout.widget.ConstraintSet.END)
        set.applyTo(binding.jtimLayoutBottomSheet)
    }

    /**
     * Expects at least two entries: the place name at index 0 and the address at index 1.
     * arrayOfNulls(2) is passed whenever the lookup gives nothing or fails.
     */
    private fun showAddressPanel(addressLines: Array<String?>) {
        val bind = DataBindingUtil.inflate<JtimLayoutLocationInfoWindowBinding>(
            LayoutInflater.from(requireContext()),
            R.layout.jtim_layout_location_info_window,
            null, false
        )
        // A null name means nothing was resolved, so both texts fall back to defaults. For
        // example, [null, "x"] shows the default name and default address and ignores "x", while
        // ["Cafe", null] shows "Cafe" over an empty subtitle.
        val resolvedName = addressLines[0]
            ?: getString(R.string.location_name_format, getString(R.string.location_name_default))
        val resolvedAddr = if (addressLines[0] == null) {
            getString(R.string.location_address_default)
        } else {
            addressLines[1].orEmpty()
        }
        bind.jtimTextTitle.text = resolvedName
        bind.jtimTextSubtitle.text = resolvedAddr
        bind.jtimBtnShare.setOnClickListener {
            // The coordinates are read from the camera at click time, while the texts are fixed
            // when the panel was built. If the camera moved since, they may describe different
            // points until the next idle rebuilds the panel.
            setFragmentResult(Activity.RESULT_OK, bundleOf(
                "name" to resolvedName,
                "address" to resolvedAddr,
                "latitude" to googleMap.getCameraPosition().target.latitude,
                "longitude" to googleMap.getCameraPosition().target.longitude
            ))
            pop()
        }
        val panelView = bind.root
        if (binding.jtimLayoutBottomSheet.childCount > 1) {
            binding.jtimLayoutBottomSheet.removeViewAt(1)
        }
        binding.jtimLayoutBottomSheet.addView(panelView, ViewGroup.LayoutParams.MATCH_PARENT, infoWindowHeight)
        val set = androidx.constraintlayout.widget.ConstraintSet()
        set.clone(binding.jtimLayoutBottomSheet)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.START,
            androidx.constraintlayout.widget.ConstraintSet.PARENT_ID, androidx.constraintlayout.widget.ConstraintSet.START)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.TOP,
            binding.jtimInfoWindowAnchor.id, androidx.constraintlayout.widget.ConstraintSet.BOTTOM)
        set.connect(panelView.id, androidx.constraintlayout.widget.ConstraintSet.END,
            androidx.constraintlayout.widget.ConstraintSet.PARENT_ID, androidx.constraintlayout.widget.ConstraintSet.END)
        set.applyTo(binding.jtimLayoutBottomSheet)
    }

    /**
     * Registration happens in onCreate so both launchers exist before ensureGpsEnabled can launch
     * them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The IntentSender launcher serves the Play services resolution dialog. The plain Intent
        // launcher serves the system location settings screen.
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
            pendingResultCallback?.invoke(it)
            pendingResultCallback = null
        }
        activityResultLauncherForIntent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            pendingResultCallback?.invoke(it)
            pendingResultCallback = null
        }
    }

    /**
     * Unregistering releases the launchers; the callback may still be set if a resolution was
     * never answered.
     */
    override fun onDestroy() {
        activityResultLauncher.unregister()
        activityResultLauncherForIntent.unregister()
        super.onDestroy()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        InsetsUtil.doOnApplyWindowInsets(view) { v, insets -> applyWindowInsets(v, insets) }

        // The sheet is fixed at its peek height, which holds 16dp of extra space plus one panel.
        sheetBehavior.setDraggable(false)
        sheetBehavior.setHideable(false)
        sheetBehavior.setPeekHeight(ActivityUtil.dp(this@LocationPickerFragment, 16f) + infoWindowHeight)

        // Starts activated; the retry button still requests a fresh fix until a first fix creates
        // locationMarker.
        binding.fabLocation.isActivated = true

        val locateFab = binding.fabLocation
        val lp = locateFab.layoutParams as ViewGroup.MarginLayoutParams
        if (isTabletLayout) {
            lp.marginEnd = ActivityUtil.dp(this@LocationPickerFragment, 24f)
            lp.bottomMargin = ActivityUtil.dp(this@LocationPickerFragment, 24f)
        } else {
            // On phones the FAB sits 16dp above the sheet's peek area. On tablets the sheet is a
            // 340dp side panel, so plain 24dp margins are used.
            lp.bottomMargin = sheetBehavior.peekHeight + ActivityUtil.dp(this@LocationPickerFragment, 16f)
        }
        locateFab.layoutParams = lp

        if (isTabletLayout) {
            val compassLp = binding.fabCompass.layoutParams as ViewGroup.MarginLayoutParams
            compassLp.marginEnd = ActivityUtil.dp(this@LocationPickerFragment, 24f)
            binding.fabCompass.layoutParams = compassLp

            val bsLp = binding.sheetContainer.layoutParams as ViewGroup.LayoutParams
            bsLp.width = ActivityUtil.dp(this@LocationPickerFragment, 340f)
            binding.sheetContainer.layoutParams = bsLp
        }

        // Map work waits for onMapReady; any code that needs googleMap or centerPin runs from
        // there on.
        val fragment = childFragmentManager.findFragmentById(R.id.jtim_map) as SupportMapFragment
        fragment.getMapAsync(this)
    }

    /**
     * The listeners are attached before googleMap is assigned below, but their callbacks come
     * later on the main thread, after this method has finished.
     */
    override fun onMapReady(map: com.google.android.gms.maps.GoogleMap) {
        map.setMyLocationEnabled(false)
        map.setOnCameraMoveStartedListener(this)
        map.setOnCameraMoveListener(this)
        map.setOnCameraIdleListener(this)
        // On tablets the start padding clears the 340dp side sheet plus 15dp. Because the camera
        // target is the centre of the padded area, the centre pin and the resolved point stay in
        // the visible part of the map.
        val paddingStart = if (isTabletLayout) {
            ActivityUtil.dp(this@LocationPickerFragment, 340f) + ActivityUtil.dp(this@LocationPickerFragment, 15f)
        } else {
            ActivityUtil.dp(this@LocationPickerFragment, 11f)
        }
        val view = requireView()
        // The top padding clears the status bar inset plus the action bar height. The bottom
        // padding clears the sheet's peek height on phones and a fixed 19dp on tablets.
        map.setPadding(
            paddingStart,
            InsetsUtil.getInsets(view).top +
                ActivityUtil.attrDimen(this@LocationPickerFragment, android.R.attr.actionBarSize).toInt(),
            ActivityUtil.dp(this@LocationPickerFragment, 11f),
            if (isTabletLayout) ActivityUtil.dp(this@LocationPickerFragment, 19f) else sheetBehavior.peekHeight
        )
        map.getUiSettings().setMyLocationButtonEnabled(false)
        map.getUiSettings().setMapToolbarEnabled(false)
        map.getUiSettings().setCompassEnabled(false)
        try {
            map.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.jtim_map_style))
        } catch (e: Resources.NotFoundException) {
            // keep the default map style
        }
        googleMap = map
        compassHelper = CompassButtonController(binding.fabCompass, googleMap)

        // Both subscriptions end at DESTROY_VIEW, so they stop with the view even though this
        // fragment may outlive it.
        val destroyView = com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW
        ViewClickObservables.clicks(binding.fabLocation)
            .doOnNext { requestPermissionAndLocate() }
            .compose(bindUntilEvent(destroyView))
            .subscribe()
        // switchMap drops the previous address lookup whenever a newer event arrives, so only the
        // latest location can fill the panel.
        EventBus.observe(LocationEvent::class.java)
            .switchMap { onLocationRequested(it) }
            .compose(bindUntilEvent(destroyView))
            .subscribe()

        // The first locate passes false, so the camera jumps to the fix without animation; FAB and
        // retry taps animate.
        requestPermissionAndLocate(false)
    }

    /**
     * The flag is passed through to onLocationReady, where it only chooses animation. The chain
     * continues only for granted permission results and a usable location setting.
     */
    private fun requestPermissionAndLocate(moveCamera: Boolean = true) {
        PermissionHelper.requestEach(this)
            .filter { permission -> permission.granted }
            .flatMap { io.reactivex.rxjava3.core.Observable.create<Boolean> { emitter -> ensureGpsEnabled(emitter) } }
            .filter { isGpsOpened -> isGpsOpened }
            .doOnNext { onLocationReady(moveCamera) }
            .subscribe()
    }

    /**
     * Merges a delayed loading trigger with the address lookup and keeps only the first item. The
     * timer only ever shows the loading panel and emits nothing, so the first item is always the
     * address lines. If they arrive within a second, take(1) disposes the timer before the loading
     * panel appears.
     */
    private fun onLocationRequested(event: LocationEvent): io.reactivex.rxjava3.core.Observable<Array<String?>> {
        // The loading panel only appears when the address takes longer than a second
        val delayedLoading = io.reactivex.rxjava3.core.Observable.timer(1L, TimeUnit.SECONDS)
            .observeOn(Schedulers.mainThread())
            .doOnNext { showLoading() }
            .flatMap { io.reactivex.rxjava3.core.Observable.empty<Array<String?>>() }
        // A null lookup means different things. With no network it is raised as an
        // AddressException so the error path runs. Otherwise two nulls are returned and the panel
        // shows default texts. Errors that still remain after postAndRetry open a dialog and are
        // then replaced by two nulls, so the stream still ends with a panel.
        val address = io.reactivex.rxjava3.core.Observable.just(event.location)
            .map { location ->
                LocationUtils.getAddressLines(location) ?: run {
                    if (!MtcDelegate.isNetAvailable()) {
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(AddressException("getAddress return null"))
                    }
                    arrayOfNulls<String>(2)
                }
            }
            .doOnError { err ->
                LogUtil.errorWithThrowable(className, "parse address fail", err)
            }
            .compose(NetworkTransformers.postAndRetry())
            .doOnError {
                ConfirmDialog.Builder(this)
                    .title(getString(R.string.address_error_title))
                    .message(getString(R.string.address_error_message))
                    .build()
                    .show()
                    .subscribe()
            }
            .onErrorReturnItem(arrayOfNulls<String>(2))
        return io.reactivex.rxjava3.core.Observable.merge(delayedLoading, address)
            .take(1L)
            .doOnNext { addressLines -> showAddressPanel(addressLines) }
    }

    /**
     * Emits true when the current settings meet the request built by LocationUtils. It emits false
     * when the settings cannot be changed. Otherwise it emits the outcome of a resolution dialog
     * or, as a fallback, of the system settings screen.
     */
    private fun ensureGpsEnabled(emitter: io.reactivex.rxjava3.core.ObservableEmitter<Boolean>) {
        lifecycleScope.launch {
            try {
                LocationSettings.checkLocationSettings2(requireContext(), LocationUtils.createLocationRequest(), true)
                emitter.onNext(true)
                emitter.onComplete()
            } catch (err: com.google.android.gms.common.api.ApiException) {
                // A settings change that is unavailable cannot be resolved by the user, so the
                // chain ends without trying to locate.
                if (err.statusCode == LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                    LogUtil.error(className, "SETTINGS_CHANGE_UNAVAILABLE:$err")
                    emitter.onNext(false)
                    emitter.onComplete()
                } else {
                    try {
                        // The callback is set before the launch so the result always finds it. A
                        // RESULT_OK from the resolution dialog counts as enabled.
                        pendingResultCallback = {
                            emitter.onNext(it.resultCode == Activity.RESULT_OK)
                            emitter.onComplete()
                        }
                        LocationSettings.startResolution(err, activityResultLauncher)
                    } catch (ignored: Throwable) {
                        // The settings screen returns no useful result code, so GPS state is
                        // checked again when the user comes back.
                        pendingResultCallback = {
                            emitter.onNext(LocationUtils.isGpsEnabled(requireContext()))
                            emitter.onComplete()
                        }
                        activityResultLauncherForIntent.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }
            }
        }
    }

    /**
     * Runs in lifecycleScope, so an unfinished fetch is cancelled with the fragment. A null
     * location leaves the retry panel in place of the loading one.
     */
    private fun onLocationReady(moveCamera: Boolean) {
        lifecycleScope.launch {
            showLoading()
            // The fetch runs on the IO dispatcher; markers, camera and views are touched only
            // after returning to the main dispatcher.
            val location = withContext(Dispatchers.IO) {
                LocationFetcher.awaitCurrentLocation(requireContext())
            }
            if (location != null) {
                val targetLatLng = LatLng(location.latitude, location.longitude)
                moveCamera(targetLatLng, moveCamera)
                // Only the first fix, while no centre marker exists yet, starts a heading sensor.
                // Later fixes just move the centre and heading markers.
                if (locationMarker == null) showPinAt(targetLatLng)
                // showPinAt must run before updateCenterMarker: once the dot exists, the null
                // check above would never start the heading sensor.
                pinMarker?.setPosition(targetLatLng)
                updateCenterMarker(targetLatLng)
                showCenterPinAt(targetLatLng)
                // Posting the fix starts the address lookup. The animated camera move will later
                // cause an idle event for the same target, and switchMap replaces the earlier
                // lookup with it.
                EventBus.post(LocationEvent(location))
                // Deactivating means a later retry tap fetches a fresh fix. A user gesture
                // activates the FAB again, and then retry resolves the camera target instead.
                binding.fabLocation.isActivated = false
            } else {
                showRetryPanel()
            }
        }
    }

    /**
     * Reading centerPin here computes its lazy margins on the first idle even while it is still
     * hidden. Events are only posted once a fix has made the pin visible.
     */
    override fun onCameraIdle() {
        compassHelper.onCameraIdle()
        if (centerPin.isVisible) {
            val loc = googleMap.getCameraPosition().target
            // Each idle, including after animated moves, posts the camera target, so the panel
            // follows wherever the map comes to rest.
            EventBus.post(LocationEvent(location = Location(null as String?).apply {
                latitude = loc.latitude
                longitude = loc.longitude
            }))
        }
    }

    override fun onCameraMove() {
        compassHelper.onCameraMove()
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName(): String = "JTIMLocationPickerSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = ""

}
