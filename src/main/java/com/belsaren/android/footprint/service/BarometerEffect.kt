/*
 * Registers a listener for the device's pressure sensor when a Compose disposable effect starts,
 * and unregisters it when the effect is disposed. The shared SensorDataManager's updatePending
 * flag prevents registering again while a registration is still active.
 */
package com.belsaren.android.footprint.service

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.belsaren.android.footprint.Manager.SensorDataManager

// kind：0 为 FloatingMonitorService，其他为 StatusBarMonitorService，两者处理相同
class BarometerEffect(private val state: SensorDataManager, kind: Int) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        // If the device has no pressure sensor, nothing is registered and the flag stays false, so
        // the dispose block below does nothing.
        if (!state.updatePending) {
            val sensorManager = state.sensorManager
            sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)?.let { sensor ->
                sensorManager.registerListener(
                    state.sensorEventHandler,
                    sensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
                state.updatePending = true
            }
        }
        return scope.onDispose {
            if (state.updatePending) {
                state.sensorManager.unregisterListener(state.sensorEventHandler)
                state.updatePending = false
            }
        }
    }
}
