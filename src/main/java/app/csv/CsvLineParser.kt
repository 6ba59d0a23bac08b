/*
 * Defines the per-line parsing strategy and the shared helpers that all CSV formats use. A chosen
 * parser turns each line into a track point through parseCsvTime and csvTrackPoint.
 */
package app.csv

import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.utils.csv.ParsedCsvData
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * CSV 行解析策略：CsvDataParser 按表头选定一个，再逐行调用 [parseLine]。
 */
interface CsvLineParser {
    /**
     * 解析一行数据；空行、列数不足或数值错误返回 null（计为失败行）。
     * lineNumber 为文件中的行号（从 1 起），仅用于日志。
     */
    fun parseLine(lineNumber: Int, line: String): ParsedCsvData?
}

/** 表头列名：去引号、去空白、转小写。 */
internal fun csvHeaderColumns(headerLine: String): List<String> =
    headerLine.split(",").map { it.trim().replace("\"", "").lowercase() }

/**
 * 解析时间列，返回秒级时间戳：纯数字按秒（大于 1e11 视为毫秒）；
 * 否则按 ISO-8601（带时区），再按 "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-ddTHH:mm:ss" 本地时间。
 */
internal fun parseCsvTime(text: String): Long? {
    val value = text.trim().replace("\"", "")
    if (value.isEmpty()) return null
    // Example: 1700000000000 exceeds 1e11 and becomes 1700000000 seconds, while 1700000000 is kept
    // as seconds.
    value.toLongOrNull()?.let { return if (it > 100_000_000_000L) it / 1000 else it }
    // Decimal stamps such as 1700000000.5 are truncated toward zero before the same millisecond
    // check.
    value.toDoubleOrNull()?.let { val n = it.toLong(); return if (n > 100_000_000_000L) n / 1000 else n }
    return try {
        // Instant.parse needs an offset or Z, so a time without one throws and falls through to
        // local-time parsing.
        Instant.parse(value).epochSeconds
    } catch (e: Exception) {
        try {
            // Replacing a space with T lets "yyyy-MM-dd HH:mm:ss" parse, and the result is read in
            // the device's current time zone.
            LocalDateTime.parse(value.replace(' ', 'T')).toInstant(TimeZone.currentSystemDefault()).epochSeconds
        } catch (e2: Exception) {
            null
        }
    }
}

/** 由 WGS-84 坐标与秒级时间构造轨迹点（年、日、年内日按设备时区）。 */
internal fun csvTrackPoint(
    dataTime: Long,
    latitude: Double,
    longitude: Double,
    altitude: Double,
    heading: Double,
    accuracy: Double,
    speed: Double
): StepDataRealmModel {
    // Year, day and day-of-year come from the device time zone, so the same stamp can fall on a
    // different day on another device.
    val dateTime = Instant.fromEpochSeconds(dataTime).toLocalDateTime(TimeZone.currentSystemDefault())
    return StepDataRealmModel().apply {
        this.dataTime = dataTime
        this.longitude = longitude
        this.latitude = latitude
        this.year = dateTime.year
        this.day = dateTime.dayOfMonth
        this.dayOfThisyear = dateTime.dayOfYear
        this.heading = heading
        this.altitude = altitude
        this.hAccuracy = accuracy
        // vAccuracy and distance start at 0; StandardCsvParser overwrites vAccuracy afterwards.
        this.vAccuracy = 0.0
        // A negative speed is stored as 0.
        this.speed = if (speed < 0) 0.0 else speed
        this.distance = 0.0
    }
}
