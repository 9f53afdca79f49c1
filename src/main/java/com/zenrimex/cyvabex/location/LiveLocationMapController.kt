/*
 * Shows live location sharings on a Google Map as avatar markers, one marker per user id, with a
 * larger icon for the focused user. The host first calls onSharingHeaderClick to hand over the
 * relocation view and onSharingItemClick to attach the map fragment. Once getMapAsync delivers the
 * map, the listener callbacks pass sharing lists and focus changes to updateMarker, which creates
 * a marker or moves it, animating short moves at mid zoom. Camera callbacks toggle the relocation
 * view's activated state, which marks that the user panned by hand and stops automatic refits. The
 * map, relocation view and compass controller are lateinit, so sharing callbacks must not run
 * before both setup calls have finished.
 */
package com.zenrimex.cyvabex.location

import android.Manifest
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.location.Location
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.view.AvatarView
import app.image.GlideApp
import app.image.GlideRequest
import app.livelocation.CompassButtonController
import app.livelocation.LiveLocationListener
import app.res.AttrIds
import app.res.ColorIds
import app.res.RawIds
import app.res.ResourceIds
import app.util2.ColorUtils
import app.system.BitmapDecoder
import app.oss.normalizeUrl
import sensor.HeadingSensor as UpdateFocusDirectionWatcher
import com.zenrimex.cyvabex.location.LocationUtils as LiveLocationUtils
import callback.Action
import app.util2.DensityUtils
import util.PermissionHelper

class LiveLocationMapController(
    private val context: Context,
    private val onNewFocusSharingClick: (JTLiveLocationSharing) -> Unit,
) : LiveLocationListener,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraIdleListener,
    GoogleMap.OnCameraMoveListener,
    GoogleMap.OnCameraMoveCanceledListener {

    /**
     * Assigned only inside the getMapAsync callback, so any method that touches the map before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap
    /**
     * Heading cone for the user's own position, created lazily by the first heading reading in
     * updateFocusDirection.
     */
    private var focusDirectionMarker: Marker? = null
    /**
     * Dot drawn under the user's own avatar marker; it is created together with that marker and
     * moved with it.
     */
    private var myLocationMarker: Marker? = null
    /**
     * Enabled means there is a location to move to; activated means the user moved the camera by
     * gesture since the last programmatic camera move.
     */
    private lateinit var relocationView: View
    /**
     * Set when the map's view lifecycle is destroyed and checked when a marker animation ends.
     */
    private var isDestroyed = false
    private lateinit var compassHelper: CompassButtonController

    /**
     * Own profile captured at construction; onSharingsLoaded never removes the marker with this
     * uid.
     */
    private val myFriend = JTProfileManager.getInstance().toServerFriend()
    private var sharingList: List<JTLiveLocationSharing> = ArrayList()
    /**
     * Uids that had status "start" and a location in the previous load, used to detect newly
     * appearing sharers.
     */
    private var sharingUids: List<String> = ArrayList()
    private var focusSharing: JTLiveLocationSharing? = null
    /**
     * Keyed by user id; each marker's tag holds the same id so onMarkerClick can map a click back
     * to a sharing.
     */
    private val markers = HashMap<String, Marker>()
    /**
     * Downloaded avatar bitmaps by uid; when an entry is missing, icons fall back to a generated
     * default avatar.
     */
    private val avatars = HashMap<String, Bitmap>()
    private val avatarPaint = Paint().apply { isAntiAlias = true }
    /**
     * Per-uid group of markers moved together during an animation; the own group holds the avatar,
     * the dot and, if present, the heading cone.
     */
    private val liveLocationMarkers = HashMap<String, JTLiveLocationMarker>()
    /**
     * Used as a set of uids whose marker animation is still running; updateMarker leaves those
     * markers alone until the animation ends.
     */
    private val animatingUids = HashMap<String, Boolean>()

    /**
     * Moves focus to the given sharing, or clears it on null, swapping large and small icons and
     * moving the camera.
     */
    override fun onSharingUpdated(sharing: JTLiveLocationSharing?) {
        val oldFocus = focusSharing
        focusSharing = sharing
        if (sharing != null) {
            // Only a sharing with status "start" counts as having a location; any other status
            // falls to the branch that disables relocation.
            val loc = if (sharing.toUser.shareStatus == "start") sharing.toUser.location
            else null
            if (loc != null) {
                val latLng = LatLng(loc.latitude, loc.longitude)
                // The focused marker is drawn above all others
                updateMarker(latLng, sharing.toUser.serverFriend, 1.7014117E38f, sharing.toUser.location!!.updateTime)
                // First focus: enlarge the icon and center on it.
                if (oldFocus == null) {
                    markers[sharing.toUser.uid]?.setIcon(
                        BitmapDescriptorFactory.fromBitmap(createLargeAvatarIcon(sharing.toUser.serverFriend, avatars[sharing.toUser.uid]))
                    )
                    animateCameraTo(latLng)
                } else if (sharing.toUser.uid != oldFocus.toUser.uid) {
                    markers[oldFocus.toUser.uid]?.let {
                        it.setIcon(
                            BitmapDescriptorFactory.fromBitmap(createSmallAvatarIcon(oldFocus.toUser.serverFriend, avatars[oldFocus.toUser.uid]))
                        )
                        it.zIndex = oldFocus.toUser.zIndex
                    }
                    markers[sharing.toUser.uid]?.setIcon(
                        BitmapDescriptorFactory.fromBitmap(createLargeAvatarIcon(sharing.toUser.serverFriend, avatars[sharing.toUser.uid]))
                    )
                    animateCameraTo(latLng)
                } else if (!relocationView.isActivated) {
                    animateCameraTo(latLng)
                }
                setRelocationEnabled(true)
            } else {
                setRelocationEnabled(false)
            }
        } else {
            // Clearing focus restores the old marker and shows all located sharers.
            if (oldFocus != null) {
                markers[oldFocus.toUser.uid]?.let {
                    it.setIcon(BitmapDescriptorFactory.fromBitmap(createSmallAvatarIcon(oldFocus.toUser.serverFriend, avatars[oldFocus.toUser.uid])))
                    it.zIndex = oldFocus.toUser.zIndex
                }
            }
            fitAllSharings()
            // Relocation stays possible only while at least one sharer is located.
            val enabled = sharingList.any { it.toUser.shareStatus == "start" && it.toUser.location != null }
            setRelocationEnabled(enabled)
        }
    }

    override fun onSharingStopped() {
        map.isMyLocationEnabled = false
    }

    /**
     * Also called from the relocation button: centers on the focused user, or fits all sharers
     * when nothing is focused.
     */
    override fun onSharingRefresh() {
        if (focusSharing != null) {
            moveToFocusSharing()
        } else {
            fitAllSharings()
        }
    }

    /**
     * Applies a single update from the head of the list; first() throws on an empty list, so
     * callers must pass at least one sharing.
     */
    override fun updateSharingList(sharingList: List<JTLiveLocationSharing>) {
        this.sharingList = sharingList
        val sharing = sharingList.first()
        val location = sharing.toUser.location
        if (location != null) {
            val latLng = LatLng(location.latitude, location.longitude)
            updateMarker(latLng, sharing.toUser.serverFriend, sharing.toUser.zIndex, location.updateTime)
            val focus = focusSharing
            // When that user is focused, onSharingUpdated reapplies the large icon and recenters
            // the camera.
            if (focus != null) {
                if (focus.toUser.uid == sharing.toUser.uid) {
                    onSharingUpdated(sharing)
                }
            } else if (!relocationView.isActivated && !isInVisibleRegion(latLng)) {
                fitAllSharings()
            }
        }
        val focusUid = focusSharing?.toUser?.uid
        // Relocation is enabled when nothing is focused or the user is focused on themselves.
        if (focusUid == null || focusUid == JTProfileManager.getInstance().userId) {
            setRelocationEnabled(true)
        }
    }

    /**
     * Reconciles all markers with a full list; check decides whether the refit is animated.
     */
    override fun onSharingsLoaded(list: List<JTLiveLocationSharing>, check: Boolean) {
        var changed = false
        val ids = ArrayList<String>()
        for (sharing in list) {
            if (sharing.toUser.shareStatus == "start" && sharing.toUser.location != null) {
                ids.add(sharing.toUser.uid)
                // Any located uid missing from the previous load counts as a change.
                if (!changed && !sharingUids.contains(sharing.toUser.uid)) {
                    changed = true
                }
                val loc = sharing.toUser.location
                val latLng = LatLng(loc.latitude, loc.longitude)
                // Far-off sharers get no marker yet; refreshMarkers adds them once the camera
                // settles with them in view.
                if (sharing.toUser.uid == JTProfileManager.getInstance().userId ||
                    isInVisibleRegion(latLng) ||
                    markers.containsKey(sharing.toUser.uid)
                ) {
                    updateMarker(latLng, sharing.toUser.serverFriend, sharing.toUser.zIndex, loc.updateTime)
                }
            }
        }
        // An explicit iterator lets entries be removed from the map while looping over it.
        val iterator = markers.entries.iterator()
        while (iterator.hasNext()) {
            val (id, marker) = iterator.next()
            // Markers of users who stopped or lost their location are dropped, except the user's
            // own.
            if (!ids.contains(id) && id != myFriend.uid) {
                marker.remove()
                iterator.remove()
                liveLocationMarkers.remove(id)
            }
        }
        sharingList = list
        sharingUids = ids
        val oldFocus = focusSharing
        if (oldFocus != null) {
            // Refreshes the focused sharing from the new list; if that user is gone, focus is left
            // unchanged.
            val sharing = list.firstOrNull { it.toUser.uid == focusSharing?.toUser?.uid }
            if (sharing != null) {
                onSharingUpdated(sharing)
            }
        } else if (changed && !relocationView.isActivated) {
            // With check true the camera jumps instead of animating.
            fitAllSharings(!check)
        }

        // Example: ids holds two uids and the focused uid is not one of them, so enabled stays
        // false.
        var enabled = false
        if (ids.isNotEmpty()) {
            val focus = focusSharing
            if (focus != null) {
                if (ids.contains(focus.toUser?.uid)) {
                    enabled = true
                }
            } else {
                enabled = true
            }
        }
        setRelocationEnabled(enabled)
    }

    override fun onCameraMoveStarted(reason: Int) {
        // Only gesture moves count; animateCameraTo clears the flag again after programmatic
        // moves.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            setRelocationActivated(true)
        }
    }

    override fun onCameraIdle() {
        compassHelper.fadeOut()
        refreshMarkers()
    }

    override fun onCameraMove() {
        compassHelper.hide()
    }

    /**
     * The observer adds the map fragment once the fragment's view is created; the heading watcher
     * is bound to the same view lifecycle and rotates the heading cone.
     */
    override fun onSharingItemClick(fragment: Fragment, mapContainerId: Int, compassView: View, onMapReady: Action) {
        val viewLifecycleOwner = fragment.viewLifecycleOwner
        viewLifecycleOwner.lifecycle.addObserver(MapLifecycleObserver(fragment, mapContainerId, this, compassView) { onMapReady.invoke() })
        UpdateFocusDirectionWatcher(context, lifecycleOwner = viewLifecycleOwner) { updateFocusDirection(it) }.start()
    }

    override fun onSharingLayoutChanged(leftMargin: Int, topMargin: Int, rightMargin: Int, bottomMargin: Int) {
        map.setPadding(leftMargin, topMargin, rightMargin, bottomMargin)
    }

    /**
     * Only avatar markers carry a String tag; the dot and heading cone have none, so clicks on
     * them change nothing.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (marker.tag is String) {
            val sharing = sharingList.firstOrNull { it.toUser.uid == marker.tag } ?: return true
            if (sharing.toUser.uid == focusSharing?.toUser?.uid) {
                moveToFocusSharing()
                return true
            }
            onSharingUpdated(sharing)
            onNewFocusSharingClick.invoke(sharing)
        }
        // Returning true consumes the click, so the map does not run its default marker behaviour.
        return true
    }

    override fun onCameraMoveCanceled() {
    }

    /**
     * Attaches a SupportMapFragment to the container and configures the map when it is ready.
     */
    private class MapLifecycleObserver(
        private val fragment: Fragment,
        private val mapContainerId: Int,
        private val controller: LiveLocationMapController,
        private val compassView: View,
        private val onMapReady: () -> Unit,
    ) : DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
            // Reuses a map fragment that already exists in the container, for example after the
            // fragment's view is recreated.
            var child = fragment.childFragmentManager.findFragmentById(mapContainerId) as SupportMapFragment?
            if (child == null) {
                child = SupportMapFragment.newInstance()
                fragment.childFragmentManager.beginTransaction().add(mapContainerId, child).commit()
            }
            child.getMapAsync { googleMap ->
                with(controller) {
                    if (PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        googleMap.isMyLocationEnabled = false
                    }
                    googleMap.setOnMarkerClickListener(this)
                    googleMap.setOnCameraMoveStartedListener(this)
                    googleMap.setOnCameraIdleListener(this)
                    googleMap.setOnCameraMoveListener(this)
                    googleMap.setOnCameraMoveCanceledListener(this)
                    googleMap.uiSettings.isCompassEnabled = false
                    googleMap.uiSettings.isMyLocationButtonEnabled = false
                    googleMap.uiSettings.isZoomControlsEnabled = false
                    try {
                        // A missing style resource is ignored and the map keeps its default style.
                        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, RawIds.location_map_style))
                    } catch (e: Resources.NotFoundException) {
                    }
                    // map and compassHelper are set before onMapReady so the caller can use the
                    // controller from that callback.
                    map = googleMap
                    compassHelper = CompassButtonController(compassView, googleMap)
                    onMapReady.invoke()
                }
            }
        }

        /**
         * Sets the flag read by onMarkerAnimationEnd.
         */
        override fun onDestroy(owner: LifecycleOwner) {
            controller.isDestroyed = true
        }
    }

    /**
     * Creates a marker for a new uid or moves an existing one. Example: a 150 m move inside the
     * visible region at zoom 15 animates over 2000 ms; a 500 m move, or any move off screen,
     * jumps.
     */
    private fun updateMarker(latLng: LatLng, friend: ServerFriend, zIndex: Float, updateTime: Long) {
        val isMine = friend.uid == JTProfileManager.getInstance().userId
        val existingMarker = markers[friend.uid]
        if (existingMarker != null) {
            existingMarker.zIndex = zIndex
            // A location arriving during an animation is skipped here; onMarkerAnimationEnd
            // catches up with it.
            if (existingMarker.position == latLng || animatingUids.containsKey(friend.uid)) return
            // The cast selects the Location constructor that takes a provider string.
            val start = Location(null as String?)
            start.latitude = existingMarker.position.latitude
            start.longitude = existingMarker.position.longitude
            val end = Location(null as String?)
            end.latitude = latLng.latitude
            end.longitude = latLng.longitude
            val distance = start.distanceTo(end)
            // Below 1 m or above 400 m, or when the marker is off screen, the marker jumps; the
            // own dot and cone follow the own marker.
            if (distance < 1 || distance > 400 || !isInVisibleRegion(existingMarker.position)) {
                existingMarker.position = latLng
                if (isMine) {
                    focusDirectionMarker?.position = latLng
                    myLocationMarker?.position = latLng
                }
            } else {
                // Only animate the move at a zoom level where it is visible
                if (map.cameraPosition.zoom < 14 || map.cameraPosition.zoom > 18) {
                    existingMarker.position = latLng
                    if (isMine) {
                        focusDirectionMarker?.position = latLng
                        myLocationMarker?.position = latLng
                    }
                    return
                }
                // The group is cached per uid; myLocationMarker is non-null here because it is
                // created together with the own avatar marker.
                val lastMarker = liveLocationMarkers.getOrPut(friend.uid) {
                    if (isMine) {
                        val markerList = arrayListOf(existingMarker, myLocationMarker!!)
                        focusDirectionMarker?.let { markerList.add(it) }
                        JTLiveLocationMarker(markerList)
                    } else {
                        JTLiveLocationMarker(arrayListOf(existingMarker))
                    }
                }
                // Under 100 m lasts 1 s, under 200 m 2 s, otherwise 3 s, since moves above 400 m
                // never reach this point.
                val duration = if (distance < 100) 1000L else if (distance < 200) 2000L else 3000L
                animatingUids[friend.uid] = true
                LiveLocationUtils.animateMarker(lastMarker, latLng, duration) {
                    onMarkerAnimationEnd(friend, updateTime)
                }
            }
        } else {
            // A new marker uses the cached avatar if present, otherwise the default avatar until
            // loadAvatar finishes.
            val icon = avatars[friend.uid]
            map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(createSmallAvatarIcon(friend, icon)))
                    .position(latLng)
                    .zIndex(zIndex)
            )?.let {
                // The anchor sits below the centre, near the bottom of the pin-shaped icon frame.
                it.setAnchor(0.5f, 0.83f)
                it.tag = friend.uid
                markers[friend.uid] = it
            }

            if (icon == null) loadAvatar(friend)

            // The own dot sits on a fixed z-index of 3 with a centred anchor.
            if (isMine) {
                myLocationMarker = map.addMarker(
                    MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(createCircleIcon()))
                        .position(latLng)
                        .zIndex(3f)
                )?.also {
                    it.setAnchor(0.5f, 0.5f)
                }
            }
        }
    }

    // Catches up with a location that arrived while the marker was still moving
    private fun onMarkerAnimationEnd(friend: ServerFriend, updateTime: Long) {
        animatingUids.remove(friend.uid)
        if (isDestroyed) return
        // Only a location newer than the one just animated to is applied; otherwise the marker
        // stays where the animation ended.
        val sharing = sharingList.firstOrNull {
            it.toUser.uid == friend.uid && it.toUser.shareStatus == "start" &&
                (it.toUser.location?.updateTime ?: 0L) > updateTime
        } ?: return
        updateMarker(
            LatLng(sharing.toUser.location!!.latitude, sharing.toUser.location.longitude),
            sharing.toUser.serverFriend,
            if (focusSharing?.toUser?.uid == sharing.toUser.uid) 1.7014117E38f else sharing.toUser.zIndex,
            sharing.toUser.location.updateTime
        )
    }

    /**
     * Draws a 20 dp disc in the location circle colour with a 7 dp radius inner disc in the
     * theme's handMedium colour.
     */
    private fun createCircleIcon(): Bitmap {
        val wh = DensityUtils.dp2px(context, 20f)
        val bitmap = Bitmap.createBitmap(wh, wh, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply {
            isAntiAlias = true
            color = ContextCompat.getColor(context, ColorIds.location_circle)
        }
        val canvas = Canvas(bitmap)
        val half = wh / 2f
        canvas.drawCircle(half, half, half, paint)
        paint.color = DensityUtils.getAttrColor(context, AttrIds.handMedium)
        canvas.drawCircle(half, half, DensityUtils.dp2px(context, 7f).toFloat(), paint)
        return bitmap
    }

    /**
     * Draws the avatar into a 48 dp square from 14,10 to 62,58 dp on the small frame, with a 16 dp
     * badge at its lower right corner.
     */
    private fun createSmallAvatarIcon(friend: ServerFriend, bitmap: Bitmap?): Bitmap {
        val icon = BitmapDecoder.decodeResource(context.resources, ResourceIds.live_location_avatar_small)
        val canvas = Canvas(icon)
        canvas.drawBitmap(
            bitmap ?: AvatarView.createDefaultAvatar(context, friend.uid, AvatarView.getDefaultAvatarText(friend)),
            null,
            Rect(DensityUtils.dp2px(context, 14f), DensityUtils.dp2px(context, 10f), DensityUtils.dp2px(context, 62f), DensityUtils.dp2px(context, 58f)),
            avatarPaint
        )
        val resId = AvatarView.getBadgeResId(friend)
        // A badge id of -1 means the friend has no badge.
        val drawable = if (resId != -1) AppCompatResources.getDrawable(context, resId) else null
        if (drawable != null) {
            val badge = drawable.toBitmap()
            canvas.drawBitmap(
                badge,
                null,
                Rect(DensityUtils.dp2px(context, 46f), DensityUtils.dp2px(context, 42f), DensityUtils.dp2px(context, 62f), DensityUtils.dp2px(context, 58f)),
                avatarPaint
            )
        }
        return icon
    }

    /**
     * Same layout as the small icon on the large frame: a 64 dp avatar square and a 22 dp badge.
     */
    private fun createLargeAvatarIcon(friend: ServerFriend, bitmap: Bitmap?): Bitmap {
        val icon = BitmapDecoder.decodeResource(context.resources, ResourceIds.live_location_avatar_large)
        val canvas = Canvas(icon)
        canvas.drawBitmap(
            bitmap ?: AvatarView.createDefaultAvatar(context, friend.uid, AvatarView.getDefaultAvatarText(friend)),
            null,
            Rect(DensityUtils.dp2px(context, 14f), DensityUtils.dp2px(context, 10f), DensityUtils.dp2px(context, 78f), DensityUtils.dp2px(context, 74f)),
            avatarPaint
        )
        val resId = AvatarView.getBadgeResId(friend)
        val drawable = if (resId != -1) AppCompatResources.getDrawable(context, resId) else null
        if (drawable != null) {
            val badge = drawable.toBitmap()
            canvas.drawBitmap(
                badge,
                null,
                Rect(DensityUtils.dp2px(context, 56f), DensityUtils.dp2px(context, 52f), DensityUtils.dp2px(context, 78f), DensityUtils.dp2px(context, 74f)),
                avatarPaint
            )
        }
        return icon
    }

    /**
     * Scales to 162 by 162 pixels, then centre-crops and clips to a circle.
     */
    private fun transformAvatar(request: GlideRequest<Bitmap>): GlideRequest<Bitmap> =
        request.override(162, 162).transform(MultiTransformation(CenterCrop(), CircleCrop()))

    /**
     * A null or empty URL leaves the default avatar in place.
     */
    private fun loadAvatar(friend: ServerFriend) {
        val url = friend.avatarUrl ?: return
        if (url.isEmpty()) return
        val request = GlideApp.with(context).asBitmap()
        transformAvatar(request.load(url.normalizeUrl()))
        request.into<CustomTarget<Bitmap>>(object : CustomTarget<Bitmap>() {
            // Caches the bitmap and redraws the marker, picking the size from whether this uid is
            // focused when the image arrives.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                avatars[friend.uid] = resource
                markers[friend.uid]?.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        if (focusSharing?.toUser?.uid == friend.uid) {
                            createLargeAvatarIcon(friend, resource)
                        } else {
                            createSmallAvatarIcon(friend, resource)
                        }
                    )
                )
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * With extra points, fits them and latLng into bounds with 56 dp padding; otherwise zooms to
     * 16 when focused or 14 when not. Every call clears the activated state.
     */
    private fun animateCameraTo(latLng: LatLng, includes: List<LatLng>? = null, animate: Boolean = true) {
        val cameraUpdate = if (!includes.isNullOrEmpty()) {
            CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder().apply {
                for (point in includes) include(point)
                include(latLng)
            }.build(), DensityUtils.dp2px(context, 56f))
        } else {
            CameraUpdateFactory.newLatLngZoom(latLng, if (focusSharing != null) 16f else 14f)
        }
        if (animate) {
            map.animateCamera(cameraUpdate)
        } else {
            map.moveCamera(cameraUpdate)
        }
        setRelocationActivated(false)
    }

    /**
     * Centres on the first located sharer and widens the view to include the other sharers within
     * range; it does nothing when no sharer is located.
     */
    private fun fitAllSharings(animate: Boolean = true) {
        val latLngs = sharingList
            .filter { it.toUser.shareStatus == "start" && it.toUser.location != null }
            .map { LatLng(it.toUser.location!!.latitude, it.toUser.location.longitude) }
        val first = latLngs.firstOrNull() ?: return
        // Only include sharings that are neither too close to nor too far from the first one
        val others = ArrayList<LatLng>()
        for ((index, latLng) in latLngs.withIndex()) {
            // The first point is the reference, so index 0 is skipped.
            if (index <= 0) continue
            val distance = LiveLocationUtils.toLocation(first.latitude, first.longitude)
                .distanceTo(LiveLocationUtils.toLocation(latLng.latitude, latLng.longitude))
            // Example: a sharer 100 m or 60 km from the first is left out, while one 3 km away is
            // included in the bounds.
            if (distance > 250f && distance < 50000f) {
                others.add(latLng)
            }
        }
        animateCameraTo(first, others, animate)
    }

    /**
     * Recenters on the focused user only while that sharing is started and has a location.
     */
    private fun moveToFocusSharing() {
        val oldFocus = focusSharing
        if (oldFocus != null) {
            val loc = if (oldFocus.toUser.shareStatus == "start") oldFocus.toUser.location
            else null
            if (loc != null) {
                animateCameraTo(LatLng(loc.latitude, loc.longitude))
            }
        }
    }

    /**
     * Rotates the heading cone, creating it on the first call at the first sharing's location;
     * with no location yet, nothing is drawn.
     */
    private fun updateFocusDirection(rotate: Float) {
        val focusDirection = focusDirectionMarker
        if (focusDirection != null) {
            focusDirection.rotation = rotate
        } else {
            val location = sharingList.firstOrNull()?.toUser?.location ?: return
            focusDirectionMarker = map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(createFocusDirection()))
                    .position(LatLng(location.latitude, location.longitude))
                    .rotation(rotate)
                    .zIndex(1f)
            )?.also { it.isFlat = true }
            // The own animation group is rebuilt on the next move so it includes the new marker.
            liveLocationMarkers.remove(JTProfileManager.getInstance().userId)
        }
    }

    /**
     * Builds a 46 by 120 dp triangle with its point at the bottom centre, the default marker
     * anchor, so the point sits on the location and the cone spreads in the heading direction,
     * fading from half-alpha handMedium at the point to transparent at the wide end.
     */
    private fun createFocusDirection(): Bitmap {
        val directionWidth = DensityUtils.dp2px(context, 46f)
        val directionHeight = DensityUtils.dp2px(context, 120f)
        val bitmap = Bitmap.createBitmap(directionWidth, directionHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val path = Path()
        path.moveTo(0f, 0f)
        path.lineTo(directionWidth.toFloat(), 0f)
        path.lineTo(directionWidth / 2f, directionHeight.toFloat())
        path.close()
        val paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            shader = LinearGradient(
                directionWidth / 2f,
                directionHeight.toFloat(),
                directionWidth / 2f,
                0f,
                intArrayOf(
                    ColorUtils.withAlpha(DensityUtils.getAttrColor(context, AttrIds.handMedium), 0.5f),
                    Color.TRANSPARENT,
                ),
                null,
                Shader.TileMode.CLAMP,
            )
        }
        canvas.drawPath(path, paint)
        return bitmap
    }

    private fun setRelocationEnabled(enable: Boolean) {
        relocationView.isEnabled = enable
    }

    private fun setRelocationActivated(active: Boolean) {
        relocationView.isActivated = active
    }

    /**
     * Takes the view as the relocation button, starting disabled and not activated; this must run
     * before any callback that touches relocationView.
     */
    override fun onSharingHeaderClick(view: View) {
        view.isEnabled = false
        view.isActivated = false
        view.setOnClickListener(::onRelocationClick)
        relocationView = view
    }

    private fun onRelocationClick(view: View) {
        onSharingRefresh()
    }

    // Adds markers for sharings that have come into the visible region
    private fun refreshMarkers() {
        // Sharers who already have a marker are skipped; removing stale markers is left to
        // onSharingsLoaded.
        for (sharing in sharingList) {
            if (sharing.toUser.shareStatus != "start") continue
            if (sharing.toUser.location == null) continue
            if (markers.containsKey(sharing.toUser.uid)) continue
            val loc = sharing.toUser.location
            val latLng = LatLng(loc.latitude, loc.longitude)
            if (!isInVisibleRegion(latLng)) continue
            updateMarker(latLng, sharing.toUser.serverFriend, sharing.toUser.zIndex, loc.updateTime)
        }
    }

    /**
     * Checks against the bounds of the current camera projection, so the result changes as the
     * camera moves.
     */
    private fun isInVisibleRegion(latLng: LatLng) = map.projection.visibleRegion.latLngBounds.contains(latLng)
}
