/*
 * Result of one parsed CSV row, either a track point or a photo, so a when over it can be
 * exhaustive.
 */
package com.belsaren.android.footprint.utils.csv

import com.belsaren.android.footprint.model.PhotoDataRealmModel
import com.belsaren.android.footprint.model.StepDataRealmModel

/**
 * 一行 CSV 的解析结果：轨迹点或照片点。
 */
sealed class ParsedCsvData {
    data class Track(val data: StepDataRealmModel) : ParsedCsvData()
    data class Photo(val data: PhotoDataRealmModel) : ParsedCsvData()
}
