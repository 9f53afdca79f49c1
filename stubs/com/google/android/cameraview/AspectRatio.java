/*
 * Stand-in for the CameraView sample's AspectRatio (com.google.android.cameraview), which no registry
 * serves. A ratio x:y kept in lowest terms, one instance per ratio.
 */
package com.google.android.cameraview;

import java.util.HashMap;
import java.util.Map;

public final class AspectRatio implements Comparable<AspectRatio> {
    private static final Map<Long, AspectRatio> CACHE = new HashMap<>();

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static synchronized AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        // This stub leaves a 0:0 ratio as it is and matches returns false for it, whereas the
        // CameraView sample divides by a gcd of zero and throws ArithmeticException.
        if (gcd != 0) {
            x /= gcd;
            y /= gcd;
        }
        long key = ((long) x << 32) | (y & 0xffffffffL);
        return CACHE.computeIfAbsent(key, k -> new AspectRatio((int) (k >> 32), (int) (long) k));
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public boolean matches(Size size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        return gcd != 0 && x == size.getWidth() / gcd && y == size.getHeight() / gcd;
    }

    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return y ^ ((x << (Integer.SIZE / 2)) | (x >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }

    @Override
    public int compareTo(AspectRatio another) {
        return Float.compare(toFloat(), another.toFloat());
    }
}
