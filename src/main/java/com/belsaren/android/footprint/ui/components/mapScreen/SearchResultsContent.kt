/*
 * Renders the place-search result area, choosing between an empty-state hint and a lazy list
 * depending only on whether the shared result list is empty. SearchResultsContent reads
 * searchResult.value during composition, so assigning a new list to that state recomposes this
 * area. The list body comes from buildSearchList, which returns a LazyListScope lambda that
 * LazyColumn runs to emit one row per POI. Tapping a row hides the keyboard, reports the POI's
 * coordinates as a TrackPoint, and then calls onClose, in that order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.map.search.MapPoiInfo
import geo.TrackPoint
import theme.AppTheme

/**
 * 搜索结果 UI 区域。
 *
 * 两个互斥状态：
 *
 * 1. **无结果** → "未找到结果" 与 "当前仅支持搜索国内位置" 的空态提示
 * 2. **有结果** → [LazyColumn] 列表，每项可点击选中并关闭搜索
 *
 * 点击列表项时：
 * - 隐藏软键盘
 * - 通过 [onPoiSelected] 把选中位置 [TrackPoint] 传出
 * - 通过 [onClose] 关闭自身
 *
 * @param keyboardController 供点击列表项时隐藏键盘
 * @param onPoiSelected    用户点击某个 POI 时触发，参数为该 POI 的 TrackPoint
 * @param onClose          用户点击某个 POI 时触发，关闭当前搜索栏
 * @param themeConfig      当前主题（驱动文字颜色）
 * @param searchResult     POI 列表
 */
@Composable
fun ColumnScope.SearchResultsContent(
    keyboardController: SoftwareKeyboardController?,
    onPoiSelected: (TrackPoint) -> Unit,
    onClose: () -> Unit,
    themeConfig: AppTheme.ThemeConfig,
    searchResult: MutableState<List<MapPoiInfo>>
) {
    // The branch looks only at list emptiness, so the empty-state hint appears whenever the list
    // holds no items, whatever the search state is.
    if (searchResult.value.isEmpty()) {
        // 空结果提示
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.search_place_empty_result),
                color = themeConfig.primaryTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // The 4dp gap separates the bold heading from the smaller secondary tip below it.
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.search_place_domestic_tip),
                color = themeConfig.secondaryTextColor,
                fontSize = 12.sp
            )
        }
    } else {
        // 结果列表
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            content = buildSearchList(
                KeyboardController = keyboardController,
                onPoiSelected = onPoiSelected, onClose = onClose,
                themeConfig = themeConfig,
                searchResult = searchResult
            )
        )
    }
}

/**
 * 把 [searchResult] 列表的每一项渲染成"名称 + 地址 + 分隔线"。
 *
 * 单项高度 ≥ 58dp，名称与地址各最多一行；地址为空白时不显示。
 *
 * @param searchResult     POI 列表
 * @param KeyboardController 隐藏键盘时通过此引用调用
 * @param onPoiSelected    用户点击某个 POI 时触发
 * @param onClose          用户点击某个 POI 时触发
 * @param themeConfig      当前主题（字色 / 分隔线颜色）
 */
private fun buildSearchList(
    searchResult: MutableState<List<MapPoiInfo>>,
    KeyboardController: SoftwareKeyboardController?,
    onPoiSelected: (TrackPoint) -> Unit,
    onClose: () -> Unit,
    themeConfig: AppTheme.ThemeConfig,

): LazyListScope.() -> Unit = {
    items(searchResult.value) { poi ->
        val dividerColor = if (themeConfig.isDarkTheme)
            // The divider color is picked per item from themeConfig.isDarkTheme: a fixed color in
            // dark theme, and Color.LightGray otherwise.
            Color(0xFF2A2A2C) else Color.LightGray
        // Because clickable comes before padding, the padded area is part of the touch target, and
        // heightIn keeps each row at least 58dp tall even when only the name is shown.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 58.dp)
                .clickable {
                    // The keyboard is hidden before the callbacks run; with a null controller this
                    // step is skipped and only the callbacks fire.
                    KeyboardController?.hide()
                    // The POI's wgsLng is passed before wgsLat, and the selection is reported
                    // before onClose is called.
                    onPoiSelected(TrackPoint(poi.wgsLng, poi.wgsLat))
                    onClose()
                }
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            // With maxLines = 1, a long name is kept to a single line instead of wrapping.
            Text(
                text = poi.name,
                color = themeConfig.primaryTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
            // A blank address skips both the spacer and the address text, so the row holds only
            // the name.
            if (!poi.address.isBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(
                    text = poi.address,
                    color = themeConfig.secondaryTextColor,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
        }
        // The divider is emitted outside the clickable Column, so it is not part of the touch
        // area, and it follows every item, including the last one.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = dividerColor
        )
    }
}
