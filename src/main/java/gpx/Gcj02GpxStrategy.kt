package gpx

import android.util.Log
import app.browser.CoordinateConverter
import kotlinx.datetime.Instant
import com.belsaren.android.footprint.utils.gpx.GpxParserStrategy
import org.xmlpull.v1.XmlPullParser

/**
 * GCJ-02坐标系GPX文件解析策略
 * GCJ-02 Coordinate System GPX File Parsing Strategy
 *
 * 处理使用GCJ-02（加密国测局）坐标系的GPX文件。
 * 主要来自国内跑步应用。
 *
 * Handles GPX files using GCJ-02 (Encrypted National Bureau of Surveying and Mapping) coordinate system.
 * Mainly from domestic running apps.
 */
class Gcj02GpxStrategy : GpxParserStrategy {

    companion object {
        // GCJ-02 应用名称关键词
        // GCJ-02 application name keywords
        private val trackerAppNames = listOf(
            "codoon",    // 咕咚 / Codoon
            "joyrun",    // 悦跑圈 / Joyrun
            "keep",      // Keep App
            "nike",      // Nike+
            "amap",      // 高德 / Amap
            "tencent"    // 腾讯 / Tencent
        )
    }

    /**
     * GPX文件解析入口，用于检测文件类型
     * 尝试识别文件来源，决定是否需要进行坐标系转换
     * 当前实现通过检查文件元数据(creator字段)来判断
     */
    override fun canHandle(parser: XmlPullParser): Boolean {
        if (parser.name == "gpx") {
            // Lowercasing makes the keyword match case-insensitive. A missing creator becomes
            // empty and never matches.
            val creator = parser.getAttributeValue(null, "creator")?.lowercase() ?: ""

            // 检测来源关键字，判断文件是否为GCJ-02坐标系
            if (trackerAppNames.any { creator.contains(it.lowercase()) }) {
                // This is a substring match, so any creator containing a keyword anywhere is
                // treated as GCJ-02.
                Log.i("Gcj02GpxStrategy", "检测到GCJ-02坐标系GPX文件，creator: $creator")
                return true
            }
        }
        return false
    }

    /**
     * GCJ-02坐标需要转换
     */
    override fun needsCoordinateConversion(): Boolean = true

    /**
     * 获取轨迹点提取的标签列表，GCJ-02使用与标准GPX相同的标签
     */
    override fun getTrackPointTagNames(): List<String> {
        // 与标准GPX策略相同，使用wpt、trkpt和rtept标签
        return listOf("wpt", "trkpt", "rtept")
    }

    /**
     * 解析GCJ-02坐标系的原始坐标
     * 包含严格的坐标系统验证，确保解析正确的经纬度范围
     */
    override fun parseLatLon(parser: XmlPullParser): Pair<Double, Double>? {
        return try {
            val rawLat = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
            val rawLon = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()

            // A missing or non-numeric attribute drops the point.
            if (rawLat == null || rawLon == null) return null

            // 严格验证坐标范围，确保解析正确性
            // Strict validation of coordinate ranges to ensure parsing correctness
            if (rawLat !in -90.0..90.0 || rawLon !in -180.0..180.0) {
                // Range bounds are inclusive, so exactly 90 and -180 are kept.
                return null
            }

            // These are still raw GCJ-02 values. Because needsCoordinateConversion returns true,
            // conversion happens separately through convertCoordinate.
            Pair(rawLat, rawLon)
        } catch (e: Exception) {
            Log.w("Gcj02GpxStrategy", "解析坐标属性失败: ${e.message}")
            null
        }
    }

    /**
     * 解析GCJ-02轨迹点的时间信息
     */
    override fun parseTime(timeStr: String): Long? {
        // Only ISO-8601 instants with an offset or Z parse. Anything else logs and returns null,
        // and the exception detail is not logged.
        return try {
            // 直接解析时间戳
            // Parse timestamp directly
            Instant.parse(timeStr).epochSeconds
        } catch (e: Exception) {
            Log.w("Gcj02GpxStrategy", "时间格式解析失败: $timeStr")
            null
        }
    }

    /**
     * 对GCJ-02坐标进行坐标系转换
     */
    override fun convertCoordinate(lng: Double, lat: Double): Pair<Double, Double> {
        // 使用坐标转换算法将GCJ-02坐标转为WGS-84
        // Apply the GCJ-02 to WGS-84 coordinate transformation
        return CoordinateConverter.gcj02ToWgs84(lng, lat)
    }
}
