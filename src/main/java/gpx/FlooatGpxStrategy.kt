/*
 * Parses GPX files whose root creator attribute contains Flooat, reading only trkpt points.
 * Coordinates are returned exactly as read, with no range check or conversion. Times are tried
 * first against a fixed pattern with a numeric zone offset and then as ISO-8601, giving epoch
 * seconds.
 */
package gpx

import android.util.Log
import kotlinx.datetime.Instant
import com.belsaren.android.footprint.utils.gpx.GpxParserStrategy
import org.xmlpull.v1.XmlPullParser
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Flooat 应用 GPX 解析策略
 * Flooat GPX Parsing Strategy
 *
 * 处理 creator 包含 Flooat 的GPX文件。
 * Handles GPX files whose creator contains Flooat.
 */
class FlooatGpxStrategy : GpxParserStrategy {

    companion object

    /**
     * The Z field reads an offset such as +0800 from the text, so that offset sets the parsed
     * instant.
     */
    private val utcFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * 检查是否是Flooat格式GPX文件
     */
    override fun canHandle(parser: XmlPullParser): Boolean {
        if (parser.name == "gpx") {
            // A missing creator becomes empty, so the check fails; the match is case-sensitive.
            val creator = parser.getAttributeValue(null, "creator") ?: ""
            return creator.contains("Flooat")
        }
        return false
    }

    /**
     * 获取Flooat格式的轨迹点标签名称
     * Flooat只使用trkpt一种标签
     */
    override fun getTrackPointTagNames(): List<String> = listOf("trkpt")

    /**
     * 解析经纬度（不进行坐标转换，直接使用原始坐标）
     */
    override fun parseLatLon(parser: XmlPullParser): Pair<Double, Double>? {
        return try {
            val lat = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
            val lon = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()

            // 直接使用原始坐标，不进行转换
            if (lat != null && lon != null) {
                Pair(lat, lon)
            } else null
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 解析时间（Flooat使用特殊格式）
     */
    override fun parseTime(timeStr: String): Long? {
        // 首先尝试Flooat特定格式
        return try {
            val date = utcFormat.parse(timeStr)
            // Date.time is in milliseconds, and integer division truncates it, so 1500 becomes 1.
            date?.let { it.time / 1000 }
        } catch (e: Exception) {
            Log.w("FlooatGpxStrategy", "时间解析失败: $timeStr, ${e.message}")

            // 降级到标准ISO格式
            try {
                Instant.parse(timeStr).epochSeconds
            } catch (e: Exception) {
                null
            }
        }
    }
}
