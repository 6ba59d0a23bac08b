/*
 * Parses fixed ten-column location-record CSV lines into track points, with vertical accuracy
 * filled in afterwards.
 */
package app.csv

import android.util.Log
import com.belsaren.android.footprint.utils.csv.ParsedCsvData

/**
 * 定位记录类 CSV（表头固定为
 * Timestamp,Latitude,Longitude,Accuracy,Speed,Bearing,Distance,Altitude,HorizontalAccuracy,VerticalAccuracy）。
 * Timestamp 为秒或毫秒时间戳（或 ISO-8601），坐标为 WGS-84。
 */
class StandardCsvParser : CsvLineParser {

    override fun parseLine(lineNumber: Int, line: String): ParsedCsvData? {
        if (line.isBlank()) return null
        val values = line.split(",")
        // Lines with fewer than 10 columns are rejected; extra columns are ignored.
        if (values.size < 10) {
            Log.w(TAG, "第${lineNumber}行列数不正确，期望10列，实际${values.size}列")
            return null
        }
        return try {
            val dataTime = parseCsvTime(values[0]) ?: return null
            val latitude = values[1].trim().toDouble()
            val longitude = values[2].trim().toDouble()
            if (latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                Log.w(TAG, "第${lineNumber}行坐标无效: lat=$latitude, lng=$longitude")
                return null
            }
            // The Distance column (index 6) is not read, so csvTrackPoint leaves distance at 0.
            val track = csvTrackPoint(
                dataTime, latitude, longitude,
                altitude = values[7].trim().toDoubleOrNull() ?: 0.0,
                heading = values[5].trim().toDoubleOrNull() ?: 0.0,
                accuracy = values[8].trim().toDoubleOrNull() ?: values[3].trim().toDoubleOrNull() ?: 0.0,
                speed = values[4].trim().toDoubleOrNull() ?: 0.0
            ).apply {
                // This is set after construction because csvTrackPoint resets vAccuracy to 0.
                vAccuracy = values[9].trim().toDoubleOrNull() ?: 0.0
            }
            ParsedCsvData.Track(track)
        } catch (e: Exception) {
            Log.w(TAG, "第${lineNumber}行解析失败: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "StandardCsvParser"
    }
}
