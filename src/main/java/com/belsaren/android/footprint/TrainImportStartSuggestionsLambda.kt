/*
 * Loads station suggestions for the start field after a short pause. Because the pause is a
 * suspending delay, cancelling the calling coroutine during it stops the lookup. startSuggestions
 * is then never overwritten.
 */
package com.belsaren.android.footprint

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.TrainImportManager
import com.belsaren.android.footprint.Manager.TrainImportManager.StationSuggestion
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import kotlinx.coroutines.delay

// 起点输入变化后防抖 300ms 再查询车站联想；输入为空或已选定坐标时关闭起点菜单
internal suspend fun loadStartSuggestions(
    context: Context,
    startStation: MutableState<String>,
    startLatLng: MutableState<LatLng?>,
    startSuggestions: MutableState<List<StationSuggestion>>,
    activeMenu: MutableState<String?>,
) {
    if (startStation.value.isBlank() || startLatLng.value != null) {
        // Only the start menu is closed, so a menu open for another field stays open.
        if (activeMenu.value == "start") {
            activeMenu.value = null
        }
        return
    }
    delay(300L)
    // The text is read after the delay, so the lookup uses the latest input.
    startSuggestions.value = TrainImportManager.getStationSuggestions(context, startStation.value)
}
