/*
 * Defines the contract for a GPX parsing strategy and its defaults. The defaults cover time,
 * elevation, heading and speed tag names, lenient number parsing and a pass-through coordinate
 * conversion. As the existing doc says, GpxDataParser picks the first strategy whose canHandle
 * accepts the root element, then reads track points through that strategy's tag names and parse
 * methods.
 */
package com.belsaren.android.footprint.utils.gpx

import org.xmlpull.v1.XmlPullParser

/**
 * GPX 解析策略：GpxDataParser 在根元素上依次询问 [canHandle]，选中第一个接受的策略。
 */
interface GpxParserStrategy {
    /** 根元素（通常是 gpx）是否属于本策略处理的文件。 */
    fun canHandle(parser: XmlPullParser): Boolean

    /** 轨迹点元素名，如 trkpt。 */
    fun getTrackPointTagNames(): List<String>

    /** 从轨迹点元素的属性读取 (纬度, 经度)，无效时返回 null。 */
    fun parseLatLon(parser: XmlPullParser): Pair<Double, Double>?

    /** 解析时间文本为秒级时间戳，无法解析时返回 null。 */
    fun parseTime(timeStr: String): Long?

    val timeTagName: String get() = "time"
    val elevationTagName: String get() = "ele"
    val headingTagNames: List<String> get() = listOf("course", "heading")
    val speedTagNames: List<String> get() = listOf("speed")

    /**
     * Trims the text first. Blank or non-numeric text such as "n/a" gives 0.0, not null, so a
     * missing value reads the same as a real zero.
     */
    fun parseSpeed(speedStr: String): Double = speedStr.trim().toDoubleOrNull() ?: 0.0
    fun parseHeading(headingStr: String): Double = headingStr.trim().toDoubleOrNull() ?: 0.0
    fun parseElevation(eleStr: String): Double = eleStr.trim().toDoubleOrNull() ?: 0.0

    /**
     * Defaults to false. The default convertCoordinate returns its input unchanged, so (116.4,
     * 39.9) stays (116.4, 39.9).
     */
    fun needsCoordinateConversion(): Boolean = false

    /** 由 GpxDataParser 以 (经度, 纬度) 调用，返回 (经度, 纬度)。 */
    fun convertCoordinate(lng: Double, lat: Double): Pair<Double, Double> = Pair(lng, lat)

    /**
     * time is nullable to carry parseTime's null.
     */
    data class GpxPoint(
        val latitude: Double,
        val longitude: Double,
        val time: Long?,
        val elevation: Double,
        val speed: Double,
        val heading: Double,
        val accuracy: Double
    )
}
