/*
 * start adds a lifecycle observer whose onStart registers this listener and onStop unregisters it,
 * so events arrive only while the owner is started; each event becomes a heading in
 * onSensorChanged through two arrays reused across calls.
 */
package sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The device's compass heading for the map pins: while lifecycleOwner is started, the
 * rotation-vector sensor's azimuth (degrees clockwise from north, 0 to 360) goes to
 * onHeadingChanged. A device without that sensor reports nothing.
 */
class HeadingSensor(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val onHeadingChanged: (Float) -> Unit
) : SensorEventListener {

    private val sensorManager = ContextCompat.getSystemService(context, SensorManager::class.java)
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    private val observer = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            val manager = sensorManager ?: return
            val sensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
            manager.registerListener(this@HeadingSensor, sensor, SensorManager.SENSOR_DELAY_UI)
        }

        override fun onStop(owner: LifecycleOwner) {
            sensorManager?.unregisterListener(this@HeadingSensor)
        }
    }

    /**
     * Adding the observer while the owner is already started makes the lifecycle deliver onStart
     * at once, so registration needs no separate call.
     */
    fun start() {
        lifecycleOwner.lifecycle.addObserver(observer)
    }

    fun show() = start()

    override fun onSensorChanged(event: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
        SensorManager.getOrientation(rotationMatrix, orientation)
        // getOrientation puts the azimuth in radians (-pi to pi) at index 0; adding 360 and then
        // taking % 360 moves negatives into 0 to 360, e.g. -90 degrees becomes 270.
        onHeadingChanged(((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat())
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
