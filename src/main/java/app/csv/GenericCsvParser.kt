/*
 * Parses time, lat, lon CSV lines into track points. Up to four optional numeric columns follow
 * the first three.
 */
package app.csv

import android.util.Log
import com.belsaren.android.footprint.utils.csv.ParsedCsvData

/**
 * 通用轨迹 CSV：表头为 time,lat,lon（或 time,latitude,longitude，大小写不限），
 * 之后的列依次可选：海拔、速度、航向、精度（缺列或空值记 0）。
 * 时间为秒/毫秒时间戳或 ISO-8601；坐标为 WGS-84。
 */
class GenericCsvParser : CsvLineParser {

    /**
     * Matches only the first three header columns after normalisation, so any extra header columns
     * are accepted.
     */
    fun isHeaderLine(headerLine: String): Boolean {
        val cols = csvHeaderColumns(headerLine)
        return cols.size >= 3 && cols[0] == "time" &&
                cols[1] in setOf("lat", "latitude") && cols[2] in setOf("lon", "lng", "longitude")
    }

    /**
     * A missing column, a blank value or a non-numeric value all give 0.0 instead of failing the
     * line.
     */
    private fun optional(values: List<String>, index: Int): Double =
        values.getOrNull(index)?.trim()?.toDoubleOrNull() ?: 0.0

    override fun parseLine(lineNumber: Int, line: String): ParsedCsvData? {
        if (line.isBlank()) return null
        val values = line.split(",")
        if (values.size < 3) {
            Log.w(TAG, "第${lineNumber}行列数不足，实际${values.size}列")
            return null
        }
        return try {
            // An unparseable time returns null from inside the try, with no log line.
            val dataTime = parseCsvTime(values[0]) ?: return null
            val latitude = values[1].trim().toDouble()
            val longitude = values[2].trim().toDouble()
            // Out-of-range values are rejected; for example, lat 120 fails here, which catches
            // swapped or corrupt columns.
            if (latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                Log.w(TAG, "第${lineNumber}行坐标无效: lat=$latitude, lng=$longitude")
                return null
            }
            // File columns map as 3 altitude, 4 speed, 5 heading, 6 accuracy, even though the
            // named arguments are listed in another order.
            ParsedCsvData.Track(
                csvTrackPoint(
                    dataTime, latitude, longitude,
                    altitude = optional(values, 3),
                    heading = optional(values, 5),
                    accuracy = optional(values, 6),
                    speed = optional(values, 4)
                )
            )
        } catch (e: Exception) {
            Log.w(TAG, "第${lineNumber}行解析失败: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "GenericCsvParser"
    }
}
