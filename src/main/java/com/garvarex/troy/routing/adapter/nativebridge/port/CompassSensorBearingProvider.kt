/*
 * Publishes the device's compass heading in degrees as a StateFlow that starts at 0.0. Registering
 * in init starts rotation-vector events straight away. Each event becomes an azimuth, which is
 * normalized, shifted for screen rotation and published only if it moved at least 0.1 degree.
 */
package com.garvarex.troy.routing.adapter.nativebridge.port

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface
import android.view.WindowManager
import com.garvarex.troy.routing.domain.port.BearingProvider
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlin.math.abs

internal class CompassSensorBearingProvider(context: Context) : BearingProvider,
    SensorEventListener {

    private val _currentBearingDeg: MutableStateFlow<Double> = MutableStateFlow(0.0)
    override val currentBearingDeg: StateFlow<Double> = _currentBearingDeg

    private val sensorManager: SensorManager by lazy {
        context.getSystemService(SensorManager::class.java)!!
    }

    private val rotationSensor: Sensor by lazy {
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)!!
    }

    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Scratch buffers reused by every event, so no arrays are allocated per callback.
     */
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    /**
     * Registration happens in the constructor, which also initializes the lazy sensorManager and
     * rotationSensor, so events may arrive as soon as the object exists.
     */
    init {
        sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            SensorManager.getOrientation(rotationMatrix, orientation)

            // orientation[0] is the azimuth in radians from -π to π; for example, -90 degrees
            // becomes (-90 + 360) % 360 = 270.
            var azimuth = Math.toDegrees(orientation[0].toDouble())
            azimuth = (azimuth + 360) % 360  // normalize to [0, 360)

            azimuth = adjustAzimuthForRotation(
                azimuth,
                windowManager.defaultDisplay.rotation
            )

            // Changes under 0.1 degree are dropped so jitter emits no new values; for example,
            // 45.05 against a stored 45.0 is skipped.
            val threshold = 0.1
            if (abs(currentBearingDeg.value - azimuth) >= threshold) {
                _currentBearingDeg.update { azimuth }
            }
        }
    }

    /**
     * Adds the display's rotation angle to the azimuth; for example, 300 at ROTATION_90 gives (300
     * + 90) % 360 = 30.
     */
    private fun adjustAzimuthForRotation(azimuthInDegrees: Double, rotation: Int): Double {
        return when (rotation) {
            Surface.ROTATION_90 -> (azimuthInDegrees + 90) % 360
            Surface.ROTATION_180 -> (azimuthInDegrees + 180) % 360
            Surface.ROTATION_270 -> (azimuthInDegrees + 270) % 360
            else -> azimuthInDegrees // ROTATION_0 is the same as portrait
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
