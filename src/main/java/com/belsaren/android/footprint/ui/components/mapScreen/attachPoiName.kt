/*
 * Looks up the nearest point of interest for a stay's center and writes its name and category into
 * that stay. When no POI name comes back, it falls back to district plus street, then to the city.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.tencent.TencentGeoManager

suspend fun attachPoiName(
    geoManager: TencentGeoManager,
    lat: Double,
    lng: Double,
    tripEntries: MutableState<List<TripEntry>>,
    idx: Int
) {
    val poiInfo = geoManager.reverseGeoWithPoi(lat, lng) ?: return
    val name = poiInfo.poiName.ifEmpty {
        val fallback = listOf(poiInfo.address.district, poiInfo.address.street).joinToString("")
        fallback.ifEmpty { poiInfo.address.city }
    }
    if (name.isEmpty()) return
    val list = tripEntries.value.toMutableList()
    val entry = list.getOrNull(idx)
    // Index, type and an exact center match are all checked, because the list may have been
    // replaced during the suspended lookup.
    if (entry is TripEntry.Stay && entry.point.centerLat == lat && entry.point.centerLng == lng) {
        list[idx] = TripEntry.Stay(
            entry.point.copy(
                address = name,
                poiCategory = poiInfo.poiCategory
            )
        )
    }
    tripEntries.value = list
}
