/*
 * Smooths barometer readings with a low-pass filter and, no more often than intervalMillis, turns
 * the smoothed pressure into an altitude and publishes both through SensorDataManager, which also
 * holds the filter state, the last publish time and the sea-level reference.
 */
package com.belsaren.android.footprint.Manager

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.pow

class SensorEventHandler(private val manager: SensorDataManager) : SensorEventListener {
    override fun onSensorChanged(event: SensorEvent?) {
        // 检查参数有效性
        if (event == null || event.values.isEmpty()) return

        val currentPressure = event.values[0]
        // 低通滤波
        if (manager.lastPressure == 0f) {
            // A zero value seeds the filter with the first reading instead of averaging up from
            // zero.
            manager.lastPressure = currentPressure
        } else {
            // threshold weights the new reading: with 0.1, a last value of 1000 and a current
            // reading of 1010 hPa, the result is 1001.
            manager.lastPressure = (1 - manager.threshold) * manager.lastPressure +
                    currentPressure * manager.threshold
        }

        val currentTime = System.currentTimeMillis()

        if (currentTime - manager.lastFixTime >= manager.intervalMillis) {
            val seaLevelPressure = manager.seaLevelManager.pressure.value.toFloat()
            // Uses the sea-level temperature when it is known; otherwise falls back to the
            // platform's standard-atmosphere formula.
            val altitude = manager.seaLevelManager.temperature.value?.let { temperature ->
                // 气压高度公式: H = ((T+273.15)/0.0065) * [(P0/P)^0.19029495 - 1]

                    // 步骤1: 温度转开尔文
                    val temperatureInKelvin = temperature + 273.15f

                    // 步骤2: 计算气压比值
                    val pressureRatio = seaLevelPressure / manager.lastPressure

                    // 步骤3: 计算高度
                    ((temperatureInKelvin / 0.0065f) *
                            (pressureRatio.pow(0.19029495f) - 1.0f))

            } ?: SensorManager.getAltitude(seaLevelPressure, manager.lastPressure)

            manager._altitude.value = altitude
            manager._pressure.value = manager.lastPressure
            manager.lastFixTime = currentTime
        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // 不需要实现
    }

}
