/*
 * Stand-in for the Maps SDK's Marker (play-services-maps), which the services' map engine draws. Here
 * a marker is an image on the stand-in map's plain view, placed at its position by the map's projection
 * with its anchor on that point; the image's tag is the marker, and a tap on it goes to the map's
 * marker click listener.
 */
package com.google.android.gms.maps.model;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final ImageView image;
    private LatLng position;
    private float anchorU;
    private float anchorV;
    private boolean flat;
    private float zIndex;
    private Object tag;

    public Marker(GoogleMap map, FrameLayout view, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        flat = options.isFlat();
        zIndex = options.getZIndex();
        image = new ImageView(view.getContext());
        image.setTag(this);
        image.setRotation(options.getRotation());
        image.setZ(zIndex);
        if (options.getIcon() != null) {
            options.getIcon().showIn(image);
        }
        image.setOnClickListener(v -> map.clickMarker(this));
        image.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
        view.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        place();
    }

    /** Puts the image's anchor on the marker's point of the map's view. */
    public void place() {
        Point point = map.getProjection().toScreenLocation(position);
        image.setTranslationX(point.x - anchorU * image.getWidth());
        image.setTranslationY(point.y - anchorV * image.getHeight());
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        place();
    }

    public void setIcon(BitmapDescriptor icon) {
        icon.showIn(image);
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        place();
    }

    public boolean isFlat() {
        return flat;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public float getRotation() {
        return image.getRotation();
    }

    public void setRotation(float rotation) {
        image.setRotation(rotation);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
        image.setZ(zIndex);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        if (image.getParent() != null) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        map.removeMarker(this);
    }
}
