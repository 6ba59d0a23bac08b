package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.search.MapPoiInfo
import com.belsaren.android.footprint.map.search.MapSearchManager
import kotlinx.coroutines.delay

/**
 * 执行地点搜索（挂起函数，在协程中调用）。
 *
 * - 输入为空白时清空结果并重置所有状态。
 * - 输入非空时：延迟 300ms → 执行搜索 → 写入结果 → 标记 hasSearched = true。
 *
 * @param userLat          用户当前纬度（可为 null），传给搜索
 * @param userLng          用户当前经度（可为 null），传给搜索
 * @param searchText       搜索框输入（读）
 * @param searchResult     搜索结果（写）
 * @param hasSearched      是否已进入搜索态（写）
 * @param isSearching      是否正在搜索（写）
 */

suspend fun runPlaceSearch(
    userLat: Double?,
    userLng: Double?,
    searchText: MutableState<String>,
    searchResult: MutableState<List<MapPoiInfo>>,
    hasSearched: MutableState<Boolean>,
    isSearching: MutableState<Boolean>,
) {
    if (searchText.value.isBlank()) {
        searchResult.value = emptyList()
        hasSearched.value = false
        isSearching.value = false
        return
    }
    val searchDebounceDelay = 300L
    // This delay is cancellable. If the calling coroutine is cancelled during these 300 ms, no
    // search runs and no state changes.
    delay(searchDebounceDelay)

    isSearching.value = true
    // searchText is read again after the delay, so the search uses the text as it is now, not as
    // it was when this call started.
    val results = MapSearchManager.searchPlace(searchText.value, userLat, userLng)
    searchResult.value = results
    hasSearched.value = true
    isSearching.value = false
}
