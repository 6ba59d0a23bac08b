/*
 * Reduces a list of step records to at most one record per screen pixel, keeping the record with
 * the latest dataTime in each pixel. It works in two passes. The first keeps the latest record in
 * each half-pixel grid cell, and the second picks the latest of those winners in each full pixel.
 * When timestamps are distinct, this gives the same result as picking the latest record per pixel
 * directly.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import com.belsaren.android.footprint.model.StepDataRealmModel

/**
 * 像素密度过滤算法
 */
private fun sampleByPixelDensity(data: List<StepDataRealmModel>, screenWidth: Int, screenHeight: Int): List<StepDataRealmModel> {
    if (data.isEmpty()) {
        return emptyList()
    }

    // 1. 计算屏幕每个像素代表的经纬度范围
    val latitudePerPixel = 180.0 / screenHeight // 纬度范围固定180度
    val longitudePerPixel = 360.0 / screenWidth // 经度范围固定360度

    // 2. 按时间升序排序
    val sortedData = data.sortedBy { it.dataTime }

    // 3. 计算每个像素的格网数
    val pixelGridSize = 2 // 每个像素分成2x2的子网格
    // Halving the pixel size makes each pixel cover a 2x2 block of grid cells. For example, 0.333
    // degrees becomes 0.1667 degrees.
    val gridLatitudePerPixel = latitudePerPixel / pixelGridSize
    val gridLongitudePerPixel = longitudePerPixel / pixelGridSize

    // 4. 两级过滤：先格网，后像素
    val gridFilter = mutableMapOf<Pair<Int, Int>, StepDataRealmModel>()
    val pixelFilter = mutableMapOf<Pair<Int, Int>, StepDataRealmModel>()

    // 5. 第一级：格网过滤
    for (record in sortedData) {
        // 计算格网坐标
        val gridX = ((record.longitude + 180) / gridLongitudePerPixel).toInt()
        val gridY = ((record.latitude + 90) / gridLatitudePerPixel).toInt()
        val gridKey = Pair(gridX, gridY)

        // 格网内的采样策略
        val existingRecord = gridFilter[gridKey]
        // Because the data is sorted ascending and the comparison is strict, the earliest of
        // equal-time records stays.
        if (existingRecord == null || record.dataTime > existingRecord.dataTime) {
            gridFilter[gridKey] = record
        }
    }

    // 6. 第二级：像素级过滤（更严格的最终筛选）
    for (record in gridFilter.values) {
        // 计算像素坐标
        val pixelX = ((record.longitude + 180) / longitudePerPixel).toInt()
        val pixelY = ((record.latitude + 90) / latitudePerPixel).toInt()
        val pixelKey = Pair(pixelX, pixelY)

        // 像素级过滤策略
        val existingRecord = pixelFilter[pixelKey]
        if (existingRecord == null || record.dataTime > existingRecord.dataTime) {
            pixelFilter[pixelKey] = record
        }
    }

    println("TrackOverview: 像素密度过滤 - 原始: ${data.size}, 格网过滤: ${gridFilter.size}, 像素过滤: ${pixelFilter.size}")
    println("TrackOverview: 像素密度 - 纬度/像素: $latitudePerPixel, 经度/像素: $longitudePerPixel")
    println("TrackOverview: 格网密度 - 纬度/格网: $gridLatitudePerPixel, 经度/格网: $gridLongitudePerPixel")

    // The output order follows the order in which the pixels were first filled.
    return pixelFilter.values.toList()
}
