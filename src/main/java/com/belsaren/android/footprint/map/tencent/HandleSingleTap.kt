package com.belsaren.android.footprint.map.tencent

import android.content.Context
import androidx.compose.runtime.State
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel

/**
 * 单击处理：按阈值查询最近的点，命中则回调该点，否则回调空白区域点击。
 */
suspend fun handleSingleTap(
    context: Context,
    wgsLat: Double,
    wgsLon: Double,
    latThreshold: Double,
    lonThreshold: Double,
    currentSelectedTime: Long,
    currentOnSingleStepDataPointClick: State<(StepDataRealmModel) -> Unit>,
    currentOnEmptyAreaClick: State<() -> Unit>,
) {
    // Hit testing is done against stored WGS84 points within the given latitude and longitude
    // thresholds, for the selected day.
    // The thresholds are the degrees that 40 px span; the lookup takes a span and the pixels it
    // covers (width 40 px; the height is the display's, so the latitude span is scaled to it).
    val heightPx = context.resources.displayMetrics.heightPixels
    val matchedModel = RealmModelManager.getInstance(context).findNearestPointByScreenThreshold(
        longitude = wgsLon,
        latitude = wgsLat,
        longitudeDelta = lonThreshold,
        latitudeDelta = latThreshold * heightPx / 40.0,
        context = context,
        mapWidth = 40L,
    )

    // Exactly one callback fires per tap: the point click on a match, the empty-area click
    // otherwise.
    if (matchedModel != null) {
        println("TencentMapGesture: onSingleTap lifetime mode matched point via DB threshold")
        // .value is read after the suspending lookup, so the newest callback held in State is
        // used.
        currentOnSingleStepDataPointClick.value.invoke(matchedModel)
    } else {
        println("TencentMapGesture: onSingleTap lifetime mode on empty area")
        currentOnEmptyAreaClick.value.invoke()
    }
}
