/*
 * Publishes barometric pressure, and the altitude derived from it, as state flows. The plain
 * listener publishes a reading at once when it moves more than threshold from the last published
 * value and more than intervalMillis has passed. Otherwise it schedules one delayed publication on
 * the main thread. Altitude comes from SensorManager.getAltitude using the sea-level pressure held
 * by SeaLevelPressureManager. onLocationChanged refreshes that pressure only when no refresh has
 * happened yet, the last one is 30 minutes old or more, or the device has moved at least 50 km.
 * One instance exists per process through getInstance.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class SensorDataManager private constructor(context: Context) {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    internal val seaLevelManager = SeaLevelPressureManager.getInstance(context)
    
    /**
     * Holds 0f until the first reading is published.
     */
    internal val _pressure = MutableStateFlow(0f)
    val pressure = _pressure.asStateFlow()
  
    internal val _altitude = MutableStateFlow(0f)
    val altitude = _altitude.asStateFlow()
  
    internal var lastPressure = 0f
    /**
     * Pressure readings are in hPa, so a change must exceed 0.15 hPa to be published at once.
     */
    internal val threshold = 0.15f
    internal val intervalMillis = 1000L
    internal var lastFixTime = 0L
    /**
     * Keeps at most one delayed publication queued at a time.
     */
    var updatePending = false

    // Low-pass filtered pressure and, with a known temperature, temperature-corrected altitude: the
    // listener the barometer is registered with (the fuller form of the plain one below).
    val sensorEventHandler: SensorEventListener = SensorEventHandler(this)

    private val sensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            event?.let { ev ->
                if (ev.sensor.type != Sensor.TYPE_PRESSURE) return

                val newPressure = ev.values.firstOrNull() ?: return
                val currentTime = System.currentTimeMillis()

                // Example: last published 1013.00 at t=0. A reading of 1013.20 at t=1500 is
                // published now. A reading of 1013.10, or any reading at t=800, takes the delayed
                // branch instead.
                if (abs(newPressure - lastPressure) > threshold &&
                    (currentTime - lastFixTime) > intervalMillis) {

                    lastPressure = newPressure
                    lastFixTime = currentTime
                    _pressure.value = newPressure

                    _altitude.value = SensorManager.getAltitude(
                        seaLevelManager.getCurrentSLP(),
                        newPressure
                    )
                } else if (!updatePending) {
                    updatePending = true
                    // This is the time left until the interval ends. For example, a last fix at 0
                    // and a reading at 400 give a delay of 600 ms. If the interval has already
                    // passed, the delay is zero or negative and the post runs at once.
                    val delayTime = intervalMillis - (currentTime - lastFixTime)
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Publishes the reading captured when the post was scheduled, not the
                        // latest sensor value.
                        lastPressure = newPressure
                        lastFixTime = currentTime
                        _pressure.value = newPressure
                        _altitude.value = SensorManager.getAltitude(
                            seaLevelManager.getCurrentSLP(),
                            newPressure
                        )
                        updatePending = false
                    }, delayTime)
                }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }


    fun onLocationChanged(lat: Double, lng: Double) {
        val manager = seaLevelManager
        val currentTime = System.currentTimeMillis()
        val lastUpdate = manager.lastUpdateTime
        // Skip the refresh when the last one is under 30 minutes old and less than 50 km away
        if (lastUpdate != 0L && currentTime - lastUpdate < 1800000L) {
            val lastLat = manager.lastLatitude
            val lastLng = manager.lastLongitude
            // Haversine distance in kilometres
            val dLat = Math.toRadians(lat - lastLat)
            val dLng = Math.toRadians(lng - lastLng)
            val sinLat = sin(dLat / 2).pow(2)
            val cosProduct = cos(Math.toRadians(lat)) * cos(Math.toRadians(lastLat))
            val h = sin(dLng / 2).pow(2) * cosProduct + sinLat
            // Example: moving 0.5° of latitude at the same longitude gives 6371 × 0.5 × π/180 ≈
            // 55.6 km, which triggers a refresh.
            val distanceKm = atan2(sqrt(h), sqrt(1 - h)) * 2 * 6371.0
            // Written as a negation, so a NaN distance also returns without refreshing.
            if (!(distanceKm >= 50.0)) {
                return
            }
        }
        // The flag is set before the launch so that calls arriving during the fetch do not start
        // another one. This method never clears it.
        if (!manager.isUpdating) {
            manager.isUpdating = true
            manager.scope.launch {
                manager.updateSeaLevelPressure(lat, lng)
            }
        }
    }

    companion object {
        @Volatile
        private var instance: SensorDataManager? = null

        fun getInstance(context: Context): SensorDataManager {
            return instance ?: synchronized(this) {
                instance ?: SensorDataManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
