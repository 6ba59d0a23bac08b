/*
 * Combines a Location assigned from outside (it is only read here) with a compass heading from the
 * rotation-vector sensor, and feeds both to a single LocationConsumer. Registering a consumer sets
 * attached, and the sensor listener runs only while attached and enabled are both true, so
 * updateSensorRegistration must be called again after enabled changes. Each sensor event turns the
 * device azimuth into a 0–360 heading, adds bearingOffset, smooths it and rate-limits forwarding.
 * pushUpdate sends nothing until both location and target are non-null.
 */
package com.belsaren.android.footprint.map.mapbox

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer
import com.mapbox.maps.plugin.locationcomponent.LocationProvider

/**
 * 自定义的定位与指南针追踪
 */
class HeadingLocationTracker(
    context: Context
) : LocationProvider, SensorEventListener {
    val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    var location: Location? = null
    var heading: Float = 0f
    /**
     * Degrees added to the sensor azimuth before smoothing; it may be negative or large, since the
     * sum is wrapped back into [0, 360).
     */
    var bearingOffset: Float = 0f
    /**
     * Last azimuth in [0, 360) before bearingOffset and smoothing are applied.
     */
    var rawBearing: Float = 0f
    var enabled: Boolean = false
    var attached = false
    var target: LocationConsumer? = null
    var lastReportedHeading: Float = -1f
    /**
     * Starting at 0 means the first sensor event passes the 33 ms check, because the current time
     * minus 0 is far above it.
     */
    var lastUpdateMillis: Long = 0L

    override fun registerLocationConsumer(locationConsumer: LocationConsumer) {
        this.target = locationConsumer
        attached = true
        updateSensorRegistration()
        // Sends the cached location at once, so a new consumer does not wait for the next sensor
        // event.
        if (location != null) {
            pushUpdate()
        }
    }

    override fun unRegisterLocationConsumer(locationConsumer: LocationConsumer) {
        // Only the currently registered consumer can detach; a call with any other consumer is
        // ignored and the sensor stays registered.
        if (this.target == locationConsumer) {
            this.target = null
            attached = false
            updateSensorRegistration()
        }
    }

    fun pushUpdate() {
        val currentLocation = location ?: return
        val currentTarget = target ?: return
        val point = Point.fromLngLat(currentLocation.longitude, currentLocation.latitude)
        currentTarget.onLocationUpdated(point)
        currentTarget.onBearingUpdated(heading.toDouble())
    }

    fun updateSensorRegistration() {
        if (attached && enabled) {
            // On a device without a rotation-vector sensor nothing is registered and heading keeps
            // its last value.
            sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.also { sensor ->
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            }
        } else {
            // Removes this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val sensorEvent = event ?: return
        if (sensorEvent.sensor?.type != Sensor.TYPE_ROTATION_VECTOR) return

        val rotationMatrix = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values)
        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, orientation)
        
        val azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
        // getOrientation gives azimuth in radians in [-π, π], so degrees fall in [-180, 180]; for
        // example -30 becomes 330.
        val normalizedAzimuth = if (azimuth < 0f) azimuth + 360f else azimuth
        rawBearing = normalizedAzimuth

        // 加上方向偏移校准
        var targetHeading = normalizedAzimuth + bearingOffset
        while (targetHeading < 0f) targetHeading += 360f
        while (targetHeading >= 360f) targetHeading -= 360f

        // 跨 0/360 度边界的角度差处理（最短路径）
        var delta = targetHeading - heading
        // Takes the shorter way round: heading 350 and target 10 give delta -340, which becomes
        // 20.
        while (delta > 180f) delta -= 360f
        while (delta < -180f) delta += 360f

        // 如果跨度过大，则直接重置
        if (kotlin.math.abs(delta) > 90f) {
            heading = targetHeading
        } else {
            // 指数移动平均线 (EMA) 平滑追踪滤波
            val alpha = 0.6f
            // With alpha 0.6, a delta of 20 moves heading by 12, and a single wrap is enough
            // because the step stays within ±90.
            heading += delta * alpha
            if (heading < 0f) heading += 360f
            if (heading >= 360f) heading -= 360f
        }

        val currentTime = System.currentTimeMillis()
        
        // 根据旋转的角度来做防抖动和限流
        var reportedDelta = heading - lastReportedHeading
        while (reportedDelta > 180f) reportedDelta -= 360f
        while (reportedDelta < -180f) reportedDelta += 360f

        // A report goes out when heading has moved at least 0.5 degrees since the last report, or
        // when 33 ms have passed, which is about 30 updates a second.
        val hasSignificantChange = kotlin.math.abs(reportedDelta) >= 0.5f
        val timeSinceLastUpdate = currentTime - lastUpdateMillis

        // 只有在显著转向或者经过约 33ms 后才推送更新
        if (hasSignificantChange || timeSinceLastUpdate >= 33L) {
            lastReportedHeading = heading
            lastUpdateMillis = currentTime
            pushUpdate()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
