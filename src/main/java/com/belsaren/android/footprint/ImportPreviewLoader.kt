/*
 * Fills the preview's shared states for a journey. It takes stored points by importId from Realm
 * in history mode, or generated route points from TrainImportManager otherwise, converts them to
 * TrackPoints and bumps drawVersion. It then loads the start date's stored points into
 * backgroundPoints. As a suspend function, it must run from a coroutine.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import geo.TrackPoint
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query

suspend fun loadImportPreview(
    isHistory: Boolean,
    importId: String?,
    realm: Realm,
    startLatLng: LatLng,
    endLatLng: LatLng,
    startTime: Long,
    endTime: Long,
    points: MutableState<List<StepDataRealmModel>>,
    trackPoints: MutableState<List<TrackPoint>>,
    drawVersion: MutableState<Int>,
    isLoading: MutableState<Boolean>,
    context: Context,
    backgroundPoints: MutableState<List<TrackPoint>>,
    backgroundDrawVersion: MutableState<Int>
) {
    // History mode needs both conditions; with isHistory true but importId null, the route is
    // fetched as in import mode.
    if (isHistory && importId != null) {
        // 回看模式：直接从数据库按 importId 获取点数据
        val historyPoints = realm.query<StepDataRealmModel>("importId == $0", importId).find()
            .toList()
            .sortedBy { it.dataTime }
        points.value = historyPoints
        val pts = ArrayList<TrackPoint>()
        historyPoints.forEach { p ->
            p.addLatLngPoint(TrackPoint.GeoPointFactory, p.longitude, pts)
        }
        trackPoints.value = pts
        drawVersion.value++
    } else {
        // 导入模式：获取路线并生成点
        isLoading.value = true
        val result = TrainImportManager.fetchAndProcessRoute(
            startLatLng, endLatLng,
            startTime, endTime
        )
        // Loading is cleared before the result is inspected, so it drops on success and failure
        // alike. On failure, points and trackPoints keep their earlier values.
        isLoading.value = false
        result.onSuccess { previewPoints: List<StepDataRealmModel> ->
            points.value = previewPoints
            val pts = ArrayList<TrackPoint>()
            previewPoints.forEach { p ->
                p.addLatLngPoint(TrackPoint.GeoPointFactory, p.longitude, pts)
            }
            trackPoints.value = pts
            drawVersion.value++
        }.onFailure { e ->
            Toast.makeText(context, e.message ?: context.getString(R.string.import_preview_fetch_route_failed), Toast.LENGTH_SHORT).show()
        }
    }

    // 额外加载选定日期（起始日期）的真实数据用于背景绘制
    // 无论回看还是预览，都加载当天的所有真实点（importId == ""）
    val cal = java.util.Calendar.getInstance().apply { timeInMillis = startTime * 1000 }
    // startTime is treated as seconds, multiplied by 1000 for Calendar. Year and day-of-year come
    // from the device's default time zone.
    val startYear = cal.get(java.util.Calendar.YEAR)
    val startDayOfYear = cal.get(java.util.Calendar.DAY_OF_YEAR)
    val dayWithRealPoints = realm.query<StepDataRealmModel>(
        "year == $0 && dayOfThisyear == $1 && importId == $2",
        startYear, startDayOfYear, ""
    ).find()
        .toList()

    // With no matching rows, the background states are left untouched and no redraw is signalled.
    if (dayWithRealPoints.isNotEmpty()) {
        val bgTrackPts = ArrayList<TrackPoint>()
        dayWithRealPoints.forEach { p ->
            p.addLatLngPoint(TrackPoint.GeoPointFactory, p.longitude, bgTrackPts)
        }
        backgroundPoints.value = bgTrackPts
        backgroundDrawVersion.value++
    }
}
