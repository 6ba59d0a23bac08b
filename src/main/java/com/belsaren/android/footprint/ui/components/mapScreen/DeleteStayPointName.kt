/*
 * Deletes the custom POI name stored at a stay point's center through the geo manager singleton
 * and returns what that call gives back, or null.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.tencent.TencentGeoManager

internal suspend fun deleteStayPointName(
    context: Context,
    stayPoint: StayPoint,
    tripEntries: MutableState<List<TripEntry>>
): String? {
    val oldName = TencentGeoManager.getInstance(context)
        .deleteCustomPoiName(stayPoint.centerLat, stayPoint.centerLng)
    // On null, tripEntries is left alone; otherwise the first Stay equal to stayPoint takes the
    // returned string as its address.
    if (oldName != null) {
        val list = tripEntries.value.toMutableList()
        val index = list.indexOfFirst { it is TripEntry.Stay && it.point == stayPoint }
        if (index >= 0) {
            val stay = list[index] as TripEntry.Stay
            list[index] = TripEntry.Stay(stay.point.copy(address = oldName))
        }
        tripEntries.value = list
    }
    return oldName
}
