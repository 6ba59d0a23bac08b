/*
 * Reverse-geocodes a move's start point and stores a short place label in that entry's fromAddress
 * by publishing a new list.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.tencent.TencentGeoManager

suspend fun attachCityName(
    geoManager: TencentGeoManager,
    lat: Double,
    lng: Double,
    tripEntries: MutableState<List<TripEntry>>,
    idx: Int
) {
    val addr = geoManager.reverseGeo(lat, lng) ?: return
    // District and street are joined with no separator; the city is used only when both are empty.
    val cityLike = listOf(addr.district, addr.street).joinToString("")
        .ifEmpty { addr.city }
    if (cityLike.isEmpty()) return
    val list = tripEntries.value.toMutableList()
    val entry = list.getOrNull(idx)
    // The list may have changed while the lookup was suspended, so the entry at idx must still be
    // a Move starting at exactly these coordinates.
    if (entry is TripEntry.Move && entry.fromLat == lat && entry.fromLng == lng) {
        list[idx] = entry.copy(fromAddress = cityLike)
    }
    tripEntries.value = list
}
