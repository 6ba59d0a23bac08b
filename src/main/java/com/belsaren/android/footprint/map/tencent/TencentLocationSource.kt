/*
 * Feeds the map's location layer with positions converted by CoordinateConverter and a heading
 * from the rotation-vector sensor that is pulled toward the GPS bearing. updateLocation stores the
 * latest fix and, while moving faster than 1 m/s, nudges bearingOffset. Each sensor event then
 * adds that offset to the raw azimuth. Both paths push an update through emitLocationUpdate, and
 * nothing is emitted before the first fix. The sensor listener runs only while the map has
 * activated the source and the host has resumed it, so those calls may arrive in either order.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import app.browser.CoordinateConverter
import com.tencent.tencentmap.mapsdk.maps.LocationSource

/**
 * 地图定位源：结合旋转矢量传感器与 GPS 方位角绘制方向箭头
 */
internal class TencentLocationSource(private val context: Context) : LocationSource, SensorEventListener {
    var listener: LocationSource.OnLocationChangedListener? = null
    var sensorManager: SensorManager? = null
    var lastLocation: Location? = null
    
    // 方位角修正，用于校正磁力计和 GPS 方向的差异
    var bearingOffset: Float = 0f
    // 上一次传感器读数，用于计算角度差值
    var lastSensorAzimuth: Float = 0f
    // 当前用于显示的方位角
    var currentBearing: Float = 0f

    var isActivated = false
    var isResumed = false

    /**
     * Called after every change to isActivated or isResumed: it registers only when both are true
     * and otherwise unregisters, so a pause stops sensor callbacks even while the map keeps the
     * source active.
     */
    private fun updateSensorState() {
        if (isActivated && isResumed) {
            sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let { sensor ->
                // 使用 SENSOR_DELAY_GAME 保证方向箭头流畅
                sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)
            }
        } else {
            sensorManager?.unregisterListener(this)
        }
    }

    override fun activate(listener: LocationSource.OnLocationChangedListener?) {
        this.listener = listener
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        isActivated = true
        updateSensorState()
    }

    override fun deactivate() {
        isActivated = false
        updateSensorState()
        listener = null
        // Cleared after unregistering, so activate fetches the sensor service again.
        sensorManager = null
    }

    fun onPause() {
        isResumed = false
        updateSensorState()
    }

    fun onResume() {
        isResumed = true
        updateSensorState()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_ROTATION_VECTOR) {
            val rotationMatrix = FloatArray(9)
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
            val orientation = FloatArray(3)
            SensorManager.getOrientation(rotationMatrix, orientation)
            
            // 获取原始方位角（屏幕顶部朝向，弧度 -> 角度）
            var rawAzimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
            // Example: -30° becomes 330°, so the raw azimuth stays in 0..360.
            if (rawAzimuth < 0) rawAzimuth += 360f

            // Stored before the offset is added, so updateLocation compares the GPS bearing with
            // the uncorrected sensor reading.
            lastSensorAzimuth = rawAzimuth
            
            // 应用修正项，使传感器方向对齐 GPS 方位角
            var adjustedBearing = rawAzimuth + bearingOffset
            
            // 严格归一化到 0-360
            if (adjustedBearing < 0) adjustedBearing += 360f
            // The raw value lies in 0..360 and the offset in -180..180, so one correction in
            // either direction is enough.
            if (adjustedBearing >= 360f) adjustedBearing -= 360f
            
            currentBearing = adjustedBearing
            
            // 推送一次位置更新
            emitLocationUpdate()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Speed is in metres per second, so bearing correction happens only above 1 m/s, where the GPS
     * bearing follows the direction of travel.
     */
    fun updateLocation(location: Location) {
        lastLocation = location

        // 仅在速度足够快时提取 GPS 方位角并应用修正
        if (location.hasSpeed() && location.speed > 1.0f && location.hasBearing()) {
            var diff = location.bearing - lastSensorAzimuth
            while (diff > 180) diff -= 360
            while (diff < -180) diff += 360
            
            // 使用指数加权移动平均 (EWMA) 平滑修正值
            // 新的修正值 = 旧的修正值 + 0.1 * (当前差值 - 旧的修正值，取最短角差)
            var delta = diff - bearingOffset
            while (delta > 180) delta -= 360
            while (delta < -180) delta += 360
            // Example: offset 0, sensor 350°, GPS 10° gives diff -340, which wraps to 20. Delta is
            // 20, so the offset becomes 2.
            bearingOffset += 0.1f * delta
            
            // 将 bearingOffset 归一化到 -180..180
            while (bearingOffset > 180) bearingOffset -= 360
            while (bearingOffset < -180) bearingOffset += 360
        }
        emitLocationUpdate()
    }

    private fun emitLocationUpdate() {
        // Sensor events that arrive before the first fix emit nothing.
        val location = lastLocation ?: return
        val transformedCoordinate = CoordinateConverter.convert(location.longitude, location.latitude)
        val (newLng, newLat) = transformedCoordinate
        
        listener?.let { locationListener ->
            val newLocation = Location("System").apply {
                this.longitude = newLng
                this.latitude = newLat
                this.altitude = location.altitude
                this.bearing = currentBearing
                this.accuracy = location.accuracy
                this.speed = location.speed
                this.time = location.time
            }
            locationListener.onLocationChanged(newLocation)
        }
    }
}
