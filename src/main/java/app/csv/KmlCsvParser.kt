/*
 * Parses CSV lines exported from KML tracks. Each line has a time plus one space-separated
 * coordinate field in longitude-first order.
 */
package app.csv

import android.util.Log
import com.belsaren.android.footprint.utils.csv.ParsedCsvData

/**
 * 由 KML 轨迹（gx:Track 的 when / gx:coord）导出的 CSV：表头以 when,coord 开头，
 * coord 列为 KML 顺序的 "经度 纬度 [海拔]"（空格分隔），when 为 ISO-8601 时间；坐标为 WGS-84。
 */
class KmlCsvParser : CsvLineParser {

    fun isHeaderLine(headerLine: String): Boolean {
        val cols = csvHeaderColumns(headerLine)
        return cols.size >= 2 && cols[0] == "when" && cols[1] in setOf("coord", "gx:coord", "coordinates")
    }

    override fun parseLine(lineNumber: Int, line: String): ParsedCsvData? {
        if (line.isBlank()) return null
        val values = line.split(",")
        if (values.size < 2) {
            Log.w(TAG, "第${lineNumber}行列数不足，实际${values.size}列")
            return null
        }
        return try {
            val dataTime = parseCsvTime(values[0]) ?: return null
            // Quotes are stripped and the field is split on any whitespace; for example, "116.4
            // 39.9 50" gives lng 116.4, lat 39.9 and alt 50.
            val coord = values[1].trim().replace("\"", "").split(Regex("\\s+"))
            val longitude = coord[0].toDouble()
            // A coordinate with a single number makes coord[1] throw, and the catch below logs it
            // and returns null.
            val latitude = coord[1].toDouble()
            // A missing or non-numeric third value leaves altitude at 0.
            val altitude = coord.getOrNull(2)?.toDoubleOrNull() ?: 0.0
            if (latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                Log.w(TAG, "第${lineNumber}行坐标无效: lat=$latitude, lng=$longitude")
                return null
            }
            // The format has no heading, accuracy or speed, so all three are passed as 0.
            ParsedCsvData.Track(csvTrackPoint(dataTime, latitude, longitude, altitude, 0.0, 0.0, 0.0))
        } catch (e: Exception) {
            Log.w(TAG, "第${lineNumber}行解析失败: ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "KmlCsvParser"
    }
}
