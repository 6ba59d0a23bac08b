package gpx

import android.util.Log
import kotlinx.datetime.Instant
import com.belsaren.android.footprint.utils.gpx.GpxParserStrategy
import org.xmlpull.v1.XmlPullParser

/**
 * 标准GPX文件解析策略
 * Standard GPX File Parsing Strategy
 *
 * 处理符合GPX标准的WGS-84坐标系文件。
 *
 * Handles GPX files that conform to the GPX standard using WGS-84 coordinate system.
 */
class StandardGpxStrategy : GpxParserStrategy {

    companion object {}

    /**
     * 标准策略可处理所有文件类型
     * 作为默认策略，作为所有文件类型的后备解析方案
     */
    override fun canHandle(parser: XmlPullParser): Boolean = true

    /**
     * 提取所有可能的GPS标签
     * 为全面支持，提取wpt、trkpt和rtept标签
     */
    override fun getTrackPointTagNames(): List<String> {
        // 包含标准GPX可能使用的所有轨迹点标签
        // Include all track point tags that might be used in standard GPX
        return listOf("wpt", "trkpt", "rtept")
    }

    /**
     * 解析标准经纬度属性，应用通用验证规则
     * 适用于所有标准GPS设备生成的坐标
     */
    override fun parseLatLon(parser: XmlPullParser): Pair<Double, Double>? {
        return try {
            // A point is kept only if both attributes are numeric and lie within inclusive
            // latitude [-90, 90] and longitude [-180, 180].
            val lat = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
            val lon = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()

            // 使用通用验证逻辑来保持一致性
            // Use common validation logic to maintain consistency
            if (lat != null && lon != null &&
                lat in -90.0..90.0 && lon in -180.0..180.0) {
                // Coordinates are returned unchanged as WGS-84, and no conversion is declared.
                Pair(lat, lon)
            } else null
        } catch (e: Exception) {
            Log.w("StandardGpxStrategy", "解析坐标属性失败: ${e.message}")
            null
        }
    }

    /**
     * 解析标准ISO时间戳
     */
    override fun parseTime(timeStr: String): Long? {
        // Only ISO-8601 instants with an offset or Z parse, giving whole epoch seconds. Other text
        // logs and returns null.
        return try {
            Instant.parse(timeStr).epochSeconds
        } catch (e: Exception) {
            Log.w("StandardGpxStrategy", "时间格式解析失败: $timeStr")
            null
        }
    }
}
