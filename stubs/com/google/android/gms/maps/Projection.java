/*
 * Stand-in for the Maps SDK's Projection (play-services-maps), which asks the services' map engine
 * where a place is on the screen. Here it is Web Mercator from the camera's target and zoom (the world
 * is 256 dp wide at zoom 0) over the map's view, or over the screen while the view has no size yet; the
 * target is at the middle of the view less the map's padding.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final View view;
    private final CameraPosition camera;
    private final int[] padding;

    Projection(View view, CameraPosition camera, int[] padding) {
        this.view = view;
        this.camera = camera;
        this.padding = padding;
    }

    public Point toScreenLocation(LatLng location) {
        double scale = tile() * Math.pow(2, camera.zoom);
        double dx = x(location.longitude, scale) - x(camera.target.longitude, scale);
        double dy = y(location.latitude, scale) - y(camera.target.latitude, scale);
        return new Point((int) Math.round(centerX() + dx), (int) Math.round(centerY() + dy));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = tile() * Math.pow(2, camera.zoom);
        double px = x(camera.target.longitude, scale) + point.x - centerX();
        double py = y(camera.target.latitude, scale) + point.y - centerY();
        double lng = px / scale * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * py / scale))));
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height()));
        LatLng nearRight = fromScreenLocation(new Point(width(), height()));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width(), 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    static double x(double longitude, double scale) {
        return (longitude + 180) / 360 * scale;
    }

    static double y(double latitude, double scale) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    private double centerX() {
        return padding[0] + (width() - padding[0] - padding[2]) / 2.0;
    }

    private double centerY() {
        return padding[1] + (height() - padding[1] - padding[3]) / 2.0;
    }

    /** The width and height of the view less the map's padding. */
    int paddedWidth() {
        return width() - padding[0] - padding[2];
    }

    int paddedHeight() {
        return height() - padding[1] - padding[3];
    }

    double tile() {
        return 256 * view.getResources().getDisplayMetrics().density;
    }

    private int width() {
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        return view.getWidth() > 0 ? view.getWidth() : screen.widthPixels;
    }

    private int height() {
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        return view.getHeight() > 0 ? view.getHeight() : screen.heightPixels;
    }
}
