/*
 * Parses one data line of a CSV whose header starts with geoTime,latitude,longitude into a track
 * point; this format never produces a photo. Times arrive in milliseconds and are cut to seconds.
 * Coordinates are range-checked in their raw form, then converted from GCJ-02 to WGS-84 before
 * being stored. isHeaderLine is separate from parseLine, and a header passed to parseLine fails
 * number parsing and returns null.
 */
package app.csv

import android.util.Log
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.utils.csv.ParsedCsvData
import com.belsaren.android.footprint.utils.csv.ParsedCsvData.Track
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 第三种格式CSV解析策略
 * header 以 geoTime,latitude,longitude 开头
 */
class ThirdCsvStrategy : CsvLineParser {
    
    
    override fun parseLine(lineNumber: Int, line: String): ParsedCsvData? {
        // 跳过空行
        if (line.isBlank()) return null
        
        // Columns beyond the eighth are ignored, so longer lines still parse, while shorter lines
        // are rejected.
        val values = line.split(",")
        
        // 第三种格式至少8列
        if (values.size < 8) {
            Log.w(TAG, "第三种格式第${lineNumber}行列数不足，实际${values.size}列")
            return null
        }
        
        return try {
            // Integer division truncates, so 1700000000999 ms becomes 1700000000 s and the
            // sub-second part is lost. A decimal value throws and is caught below.
            val geoTime = values[0].trim().toLong() / 1000 // dataTime
            val latitude = values[1].trim().toDouble()
            // In this format latitude comes before longitude, the reverse of the standard format.
            val longitude = values[2].trim().toDouble()
            val altitude = values[3].trim().toDouble()
            val heading = values[4].trim().toDouble()
            val accuracy = values[5].trim().toDouble()
            // values[6] 不使用
            val speed = values[7].trim().toDouble()
            
            // 验证坐标
            if (latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                Log.w(TAG, "第${lineNumber}行坐标无效: lat=$latitude, lng=$longitude")
                return null
            }
            
            // 坐标转换
            val (wgsLng, wgsLat) = CoordinateConverter.gcj02ToWgs84(longitude, latitude)
            
            // The stored coordinates are the converted pair, while the range check above tested
            // only the raw values. The calendar fields use the device's current time zone.
            val dateTime = Instant.fromEpochSeconds(geoTime).toLocalDateTime(TimeZone.currentSystemDefault())
            
            val track = StepDataRealmModel().apply {
                this.dataTime = geoTime
                this.longitude = wgsLng
                this.latitude = wgsLat
                this.year = dateTime.year
                this.day = dateTime.dayOfMonth
                this.dayOfThisyear = dateTime.dayOfYear
                this.heading = heading
                this.altitude = altitude
                this.hAccuracy = accuracy
                this.vAccuracy = 0.0 // 无垂直精度
                // Negative speeds are clamped to 0.0.
                this.speed = if (speed < 0) 0.0 else speed
                this.distance = 0.0
            }
            
            Track(track)
            
        } catch (e: Exception) {
            // Every failure, number-format errors included, ends here and drops only this line.
            Log.w(TAG, "第三种格式第${lineNumber}行解析失败: ${e.message}")
            null
        }
    }
    
    /**
     * 验证第三种格式的header
     */
    fun isHeaderLine(headerLine: String): Boolean {
        // Quotes are stripped so that a quoted header still matches. The match is case-sensitive
        // and checks only the first three names.
        val normalized = headerLine.trim().replace("\"", "")
        return normalized.startsWith("geoTime,latitude,longitude")
    }
    
    companion object {
        private const val TAG = "ThirdCsvStrategy"
    }
}
