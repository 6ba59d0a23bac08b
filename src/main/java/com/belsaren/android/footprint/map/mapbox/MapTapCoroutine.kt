/*
 * Resolves a map tap either to the nearest recorded step point or to an empty-area click. It looks
 * up the closest point within the given thresholds from the shared realm manager and invokes
 * whichever callback is current in its State holder.
 */
package com.belsaren.android.footprint.map.mapbox

import android.content.Context
import androidx.compose.runtime.State
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel

suspend fun mapTapCoroutine(
    context: Context,
    wgsLat: Double,
    wgsLon: Double,
    latThreshold: Double,
    lonThreshold: Double,
    currentSelectedTime: Long,
    currentOnSingleStepDataPointClick: State<(StepDataRealmModel) -> Unit>,
    currentOnEmptyAreaClick : State<() -> Unit>
) {
    val realmModelManager: RealmModelManager = RealmModelManager.getInstance(context)
    // Same lookup as the Tencent tap (handleSingleTap): thresholds span 40 px.
    val heightPx = context.resources.displayMetrics.heightPixels
    // The latitude threshold is scaled by screen height over 40: for example, 0.001 on a 2400 px
    // tall screen gives 0.06, while the longitude threshold passes unchanged.
    val point = realmModelManager.findNearestPointByScreenThreshold(wgsLon, wgsLat, lonThreshold, latThreshold * heightPx / 40.0, context, 40L)
    // The callbacks are read through State at call time, so the latest lambdas run even though
    // this function suspends.
    if (point != null) {
        currentOnSingleStepDataPointClick.value.invoke(point)
    } else {
        currentOnEmptyAreaClick.value.invoke()
    }
}
