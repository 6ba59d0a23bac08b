/*
 * Two composables hand map drawing to renderLifetimeBatches and renderPhotoBatches, each run
 * inside a LaunchedEffect so that a change to any key cancels the running render and starts a new
 * one. State that must last across recompositions is held with remember and passed into those
 * calls by reference: the drawn polylines, the last rendered zoom and a render version for tracks,
 * and a cluster list for photos. Each DisposableEffect is keyed on Unit, so its cleanup runs once,
 * when the composable leaves composition.
 */
package com.belsaren.android.footprint.map.tencent

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import mapdata.PhotoStyle
import model.TrackStyle

@Composable
fun TencentLifetimeRenderer(
    map: TencentMap?,
    lifetimeDataBatches: List<LifetimeBatch>,
    zoomLevel: Int,
    tilt: Int,
    bearing: Int,
    mapType: Int,
    clustered: Boolean,
    trackStyle: TrackStyle,
    radius: Double,
    onViewportChanged: (Int, LatLng, LatLng, Int?, Int?, Int?) -> Unit
) {
    // 已绘制的轨迹要素及渲染状态
    val lifetimeOverlays = remember { mutableStateOf(ArrayList<Polyline>()) }
    // Passed to renderLifetimeBatches as the MutableState itself, not its value, so any write made
    // there lasts until the next run.
    val lastRenderedZoom = remember { mutableStateOf(-1) }
    val renderVersion = remember { mutableStateOf(0) }
    // 在 Composable 中直接计算颜色
    val lifetimeLineColor = remember(trackStyle.color) {
        try {
            trackStyle.color
                .removePrefix("0x")
                .removePrefix("#")
                .let { hex ->
                    val argb8 = when (hex.length) {
                        8 -> hex.substring(2)
                        6 -> hex
                        else -> "FF0000"
                    }
                    Color.parseColor("#$argb8")
                }
        } catch (e: Exception) {
            Color.RED
        }
    }
    LaunchedEffect(map, zoomLevel, mapType, clustered, lifetimeLineColor, radius, lifetimeDataBatches, tilt, bearing) {
        renderLifetimeBatches(
            map = map,
            mapType = mapType,
            clustered = clustered,
            tilt = tilt,
            bearing = bearing,
            batches = lifetimeDataBatches, // 传入 List<LifetimeBatch>
            lifetimeLineColor = lifetimeLineColor,
            radius = radius,
            lastRenderedZoom = lastRenderedZoom,
            overlays = lifetimeOverlays,
            renderVersion = renderVersion
        )
    }

    DisposableEffect(Unit) {
        onDispose {
            // 组件销毁时，清理已绘制的轨迹
            lifetimeOverlays.value.forEach { it.remove() }
            lifetimeOverlays.value.clear()
        }
    }
}

@Composable
fun TencentPhotoRenderer(
    map: TencentMap?,
    photoDataBatches: List<PhotoBatch>,
    photoStyle: PhotoStyle
) {
    // A plain list, not Compose state, so changes made to it by renderPhotoBatches cause no
    // recomposition; it is emptied only on dispose.
    val photoClusters = remember { mutableListOf<Any>() }
    LaunchedEffect(
        map,
        photoDataBatches,
        photoStyle.enabled,
        photoStyle.style
    ) {
        renderPhotoBatches(
            map = map,
            photoClusters = photoClusters,
            enabled = photoStyle.enabled,
            currentBatches = photoDataBatches,
            currentStyle = photoStyle.style
        )
    }
    // 清理照片集群
    DisposableEffect(Unit) {
        onDispose {
            photoClusters.clear()
        }
    }

}
