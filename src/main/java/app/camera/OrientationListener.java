/*
 * Turns accelerometer readings into a screen orientation snapped to 0, 90, 180 or 270 degrees and
 * reports each change to the subclass. start registers the inner SensorListener and at once
 * reports the current display rotation. Each sensor event then computes a tilt angle, maps it to a
 * quadrant and calls setOrientation only when the quadrant changes. stop unregisters the listener
 * and resets the last quadrant, so the first reading after a restart is always reported.
 */
package app.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;

import app.util2.SystemServices;

/**
 * Listens to changes in device orientation.
 */
public abstract class OrientationListener {
    /**
     * Keys are the Surface rotation constants 0 to 3; quadrantOf returns the same indices, so its
     * result can be looked up here.
     */
    public static final SparseIntArray ROTATION_TO_DEGREES = new SparseIntArray();

    static {
        ROTATION_TO_DEGREES.put(Surface.ROTATION_0, 0);
        ROTATION_TO_DEGREES.put(Surface.ROTATION_90, 90);
        ROTATION_TO_DEGREES.put(Surface.ROTATION_180, 180);
        ROTATION_TO_DEGREES.put(Surface.ROTATION_270, 270);
    }

    public int orientation = 0;
    public final SensorManager sensorManager;
    public final SensorListener listener = new SensorListener();

    public OrientationListener(Context context) {
        this.sensorManager = SystemServices.getSensorManager(context);
    }

    /**
     * Called when the orientation of the device changes.
     *
     * @param degrees Device orientation in degrees.
     */
    public abstract void onOrientationChanged(int degrees);

    /**
     * Start tracking device orientation.
     */
    public void start(Display display) {
        // A null display is taken as the natural rotation, which gives 0 degrees.
        int rotation = display == null ? 0 : display.getRotation();

        sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        setOrientation(ROTATION_TO_DEGREES.get(rotation));
    }

    /**
     * Stop tracking device orientation.
     */
    public void stop() {
        sensorManager.unregisterListener(listener);

        listener.reset();
    }

    /**
     * Record orientation and notify listeners.
     */
    public final void setOrientation(int orientation) {
        this.orientation = orientation;

        onOrientationChanged(orientation);
    }

    public class SensorListener implements SensorEventListener {
        public int lastQuadrant = -1;

        public void reset() {
            lastQuadrant = -1;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // Do nothing
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            int degree = -1;

            float x = -values[0];
            float y = -values[1];
            float z = -values[2];
            float magnitude = x * x + y * y;
            // An angle is computed only when the horizontal gravity component is at least half the
            // vertical one. A device lying nearly flat leaves degree at -1, and the event is
            // ignored.
            if (magnitude * 4 >= z * z) {
                // Radians to degrees
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                // Example: upright portrait gives x near 0 and y near -9.8, so angle 90 and degree
                // 0. Turned onto its left side, x is near -9.8, so angle 180 and degree -90,
                // normalized to 270.
                degree = 90 - Math.round(angle);

                // Normalize
                while (degree >= 360) {
                    degree -= 360;
                }

                while (degree < 0) {
                    degree += 360;
                }
            }

            int quadrant = quadrantOf(degree);

            // Repeated readings in the same quadrant do not notify again.
            if (quadrant == -1 || lastQuadrant == quadrant) {
                return;
            }

            lastQuadrant = quadrant;
            applyOrientation(OrientationListener.this, ROTATION_TO_DEGREES.get(quadrant));
        }
    }

    public static int quadrantOf(int degree) {
        int quadrant = -1;

        if (degree < 0) {
            return quadrant;
        }

        // Only angles within 10 degrees of a right angle give a quadrant. Readings in between
        // return -1 and keep the current orientation, which prevents flicker near the boundaries.
        // Device degree 90 maps to quadrant 3 (270) and 270 maps to quadrant 1 (90), so the screen
        // rotation runs opposite to the tilt.
        if (degree < 10 || degree > 350) { // 0(360)
            quadrant = 0;
        } else if (degree < 100 && degree > 80) { // 90
            quadrant = 3;
        } else if (degree < 190 && degree > 170) { // 180
            quadrant = 2;
        } else if (degree < 280 && degree > 260) { // 270
            quadrant = 1;
        }

        return quadrant;
    }

    public static void applyOrientation(OrientationListener listener, int orientation) {
        listener.setOrientation(orientation);
    }
}
