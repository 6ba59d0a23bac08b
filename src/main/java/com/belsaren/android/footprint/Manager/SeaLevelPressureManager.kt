/*
 * Holds the latest sea-level pressure in hPa and air temperature in °C as StateFlows and refreshes
 * them from the Open-Meteo current-weather endpoint for a given coordinate. updateSeaLevelPressure
 * calls fetchCurrentWeather, which parses the JSON and writes straight to the flows, and then
 * records the coordinate and the time of the update. Pressure starts at 1013.25 hPa and
 * temperature at null, so readers get a usable pressure before any fetch succeeds.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import android.content.Context

/**
 * 海平面气压管理器
 * 用于获取和提供实时的海平面气压数据
 */
class SeaLevelPressureManager private constructor(context: Context) {

    // 协程作用域
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    // 海平面气压数据流（hPa）
    private val _pressure = MutableStateFlow(1013.25f) // 标准大气压作为默认值
    val pressure: StateFlow<Float> = _pressure.asStateFlow()

    /** 当前海平面气压 (hPa)，用于由气压计算海拔 */
    fun getCurrentSLP(): Float = _pressure.value

    // 温度数据流（°C）
    private val _temperature = MutableStateFlow<Float?>(null)
    val temperature: StateFlow<Float?> = _temperature.asStateFlow()

    // 上次更新位置
    var lastLatitude = 0.0
    var lastLongitude = 0.0
    /**
     * The coordinates stay 0.0 and lastUpdateTime stays 0 until an update finishes without
     * throwing, and the time is in epoch milliseconds.
     */
    var lastUpdateTime = 0L

    // 是否正在更新
    var isUpdating = false

    companion object {
        @Volatile
        private var instance: SeaLevelPressureManager? = null

        /**
         * Only the first call's context is used, and later calls return the existing instance.
         */
        fun getInstance(context: Context): SeaLevelPressureManager {
            return instance ?: synchronized(this) {
                instance ?: SeaLevelPressureManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * 通过 Open-Meteo API 获取当前天气数据
     * @param latitude 纬度
     * @param longitude 经度
     */
    private fun fetchCurrentWeather(latitude: Double, longitude: Double) {
        // The weather host is a setting: system property footprint.weather_url, Open-Meteo by default.
        val host = System.getProperty("footprint.weather_url")?.trimEnd('/') ?: "https://api.open-meteo.com"
        // trimEnd drops a trailing slash from the configured host so the path is not doubled, and
        // the coordinates are inserted with Double.toString, for example latitude=31.2.
        val urlString =
            "$host/v1/forecast?latitude=$latitude&longitude=$longitude&current=pressure_msl,temperature_2m"
        val url = URL(urlString)
        val connection = url.openConnection() as HttpURLConnection

        try {
            connection.requestMethod = "GET"
            // Connecting and reading each time out after 10000 ms, and a timeout surfaces as an
            // exception in the catch below.
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            connection.setRequestProperty("User-Agent", "FootPrint-Android")

            val responseCode = connection.responseCode
            // A non-2xx status is only logged and the method returns normally, so
            // updateSeaLevelPressure still records the coordinate and time.
            if (responseCode in 200..299) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
                val responseText = reader.readText()
                reader.close()

                val json = JSONObject(responseText)
                val current = json.optJSONObject("current")

                current?.let { curr ->
                    // 获取气压
                    val pressureMsl = curr.optDouble("pressure_msl", -1.0)
                    if (pressureMsl > 0) {
                        _pressure.value = pressureMsl.toFloat()
                        Log.d("SeaLevelPressureManager", "海平面气压更新: $pressureMsl hPa")
                    }

                    // 获取温度（摄氏度）
                    if (curr.has("temperature_2m")) {
                        // Without a fallback, optDouble yields NaN for a value that is not
                        // numeric, and the check below filters that out.
                        val temp = curr.optDouble("temperature_2m")
                        if (!temp.isNaN()) {
                            _temperature.value = temp.toFloat()
                            Log.d("SeaLevelPressureManager", "气温更新: $temp °C")
                        }
                    }

                }
            } else {
                Log.e("SeaLevelPressureManager", "API请求失败，响应码: $responseCode")
            }
        } catch (e: Exception) {
            Log.e("SeaLevelPressureManager", "API请求异常: ${e.message}")
            // Rethrowing makes updateSeaLevelPressure skip recording the position, and the finally
            // block still disconnects.
            throw e
        } finally {
            connection.disconnect()
        }
    }

    /**
     * 更新海平面气压和天气（异步）
     *
     * @param latitude 纬度
     * @param longitude 经度
     */
    suspend fun updateSeaLevelPressure(latitude: Double, longitude: Double) {
        try {
            // fetchCurrentWeather does blocking network I/O on the caller's dispatcher, so this
            // has to run in a background context such as Dispatchers.IO, because Android rejects
            // network calls on the main thread and that failure is only logged here.
            fetchCurrentWeather(latitude, longitude)
            // 成功后才更新三个变量
            lastLatitude = latitude
            lastLongitude = longitude
            lastUpdateTime = System.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("SeaLevelPressureManager", "获取天气数据失败: ${e.message}")
        } finally {
            // isUpdating is cleared on success and on failure alike, and this method never sets it
            // to true.
            isUpdating = false
        }
    }
}
