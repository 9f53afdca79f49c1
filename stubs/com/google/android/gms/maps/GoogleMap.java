/*
 * Stand-in for the Maps SDK's map (GoogleMap of play-services-maps), which the services' map engine
 * draws. Here it draws no tiles: it keeps the camera and the markers on a plain view (each marker an
 * image at its projected place; a tap on it goes to the marker click listener). A camera update takes
 * effect at once for moveCamera and on the next main-looper turn for animateCamera; the camera
 * listeners then hear move started, move and idle, in that order.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);
    private final int[] padding = new int[4];
    private Runnable animation;
    private boolean myLocationEnabled;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(FrameLayout view) {
        this.view = view;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> placeMarkers());
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        cancelAnimation();
        camera = update.apply(camera, getProjection());
        placeMarkers();
        main.post(this::cameraMoved);
    }

    public final void animateCamera(CameraUpdate update) {
        cancelAnimation();
        animation = () -> {
            animation = null;
            camera = update.apply(camera, getProjection());
            placeMarkers();
            cameraMoved();
        };
        main.post(animation);
    }

    /** A camera change while an animation is still to run cancels that animation. */
    private void cancelAnimation() {
        if (animation != null) {
            main.removeCallbacks(animation);
            animation = null;
            if (moveCanceledListener != null) {
                moveCanceledListener.onCameraMoveCanceled();
            }
        }
    }

    private void cameraMoved() {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        if (idleListener != null) {
            idleListener.onCameraIdle();
        }
    }

    public final Projection getProjection() {
        return new Projection(view, camera, padding.clone());
    }

    /** The map's edges that its controls cover: the camera's target is the middle of the rest. */
    public final void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        placeMarkers();
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, view, options);
        markers.add(marker);
        return marker;
    }

    /** Called by a removed marker. */
    public final void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    /** Called by a marker's image when tapped: the listener may consume the click. */
    public final boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    private void placeMarkers() {
        for (Marker marker : markers) {
            marker.place();
        }
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    /** No tiles are drawn, so every style applies. */
    public final boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public final void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
