/*
 * On disposal, unregisters the sensor event handler only if updatePending is set, then clears the
 * flag so a repeated dispose does not unregister twice.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.Manager.SensorDataManager

/**
 * 传感器监听器 Disposable
 */
internal class SensorListenerDisposable(
    private val sensorDataManager: SensorDataManager
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        if (sensorDataManager.updatePending) {
            sensorDataManager.sensorManager.unregisterListener(
                sensorDataManager.sensorEventHandler
            )
            sensorDataManager.updatePending = false
        }
    }
}
