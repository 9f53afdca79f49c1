/*
 * Shares one proximity sensor registration among any number of sources by reference counting. The
 * first acquire assumes the device is far, takes the wake lock and registers this object as the
 * sensor listener. The last release undoes both. Sensor readings are reduced to far or near, and
 * only changes between the two are passed to the registered ProximityListeners.
 */
package app.group;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zenrimex.cyvabex.JTApp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.system.WakeLockManager;

import app.util2.SystemServices;

/**
 * Proximity sensor manager with reference counting.
 */
public class ProximityManager extends RefCountedManager implements SensorEventListener {

    /** 当前是否远距离 */
    public boolean isFar = true;

    /**
     * A copy-on-write list lets a listener add or remove listeners from inside onChanged without
     * breaking the loop in notifyListeners.
     */
    public final List<ProximityListener> listeners = new CopyOnWriteArrayList<>();
    public final Sensor proximitySensor;
    public final SensorManager sensorManager;

    public abstract static class ProximityHolder {
        public static final ProximityManager INSTANCE = new ProximityManager();

        public static ProximityManager getInstance() {
            return INSTANCE;
        }
    }

    public static ProximityManager getInstance() {
        return ProximityHolder.getInstance();
    }

    public ProximityManager() {
        this.sensorManager =
                SystemServices.getSensorManager(JTApp.context);
        // The sensor is looked up once in the constructor, which runs when the holder class is
        // first loaded.
        this.proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public boolean acquire(Integer sourceId) {
        if (super.acquire(sourceId)) {
            // 假设一开始是远离
            isFar = true;
            WakeLockManager.INSTANCE.acquire();
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Returns true in every case, so callers cannot tell whether this call was the one that
        // registered the sensor.
        return true;
    }

    @Override
    public boolean release(Integer sourceId) {
        if (super.release(sourceId)) {
            // The wake lock is released only by the last release, matching the single acquire made
            // by the first.
            WakeLockManager.INSTANCE.release2();
            sensorManager.unregisterListener(this);
        }
        return true;
    }

    public void addListener(ProximityListener listener) {
        // A listener already in the list is not added again, so it is never notified twice for one
        // change.
        if (this.listeners.contains(listener)) {
            return;
        }
        this.listeners.add(listener);
    }

    public final void notifyListeners(boolean far) {
        for (ProximityListener listener : this.listeners) {
            listener.onChanged(far);
        }
    }

    public void removeListener(ProximityListener listener) {
        this.listeners.remove(listener);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only a reading exactly equal to the sensor's maximum range counts as far. With a maximum
        // of 5.0, a reading of 5.0 is far, and 3.0 or 0.0 is near.
        boolean far = event.values[0] == this.proximitySensor.getMaximumRange();
        // Repeated readings in the same state are dropped, so listeners see only transitions.
        if (this.isFar == far) {
            return;
        }

        this.isFar = far;
        notifyListeners(far);
    }

    public interface ProximityListener {
        /**
         * @param far true if the proximity sensor is far from the device, false if it is near
         */
        void onChanged(boolean far);
    }
}
