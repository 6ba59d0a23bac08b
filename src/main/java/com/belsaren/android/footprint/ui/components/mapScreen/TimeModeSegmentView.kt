/*
 * Renders a row of four tappable labels for the day, month, year and custom map modes, and bolds
 * and recolors the one that equals currentMode. Taps are reported through onModeSelected. The
 * component keeps no selection of its own, so the highlight moves only when the caller passes a
 * new currentMode.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import dev.chrisbanes.haze.HazeState
import theme.ThemeColors
import theme.ThemeProvider

/**
 * 时间模式分段控件（日/月/年/自定义）
 *
 * @param currentMode 当前选中的模式
 * @param onModeSelected 模式选择回调
 * @param hazeState 用于背景模糊的状态
 */
@Composable
fun TimeModeSegmentView(
    currentMode: MapLayerModel,
    onModeSelected: (MapLayerModel) -> Unit,
    hazeState: HazeState?,
    modifier: Modifier = Modifier
) {
    val theme = ThemeProvider.current()
    // The order of this list sets the left-to-right order of the segments, and each pair links a
    // mode to its localized label.
    val items = listOf(
        MapLayerModel.DAY to stringResource(R.string.time_mode_day),
        MapLayerModel.MONTH to stringResource(R.string.time_mode_month),
        MapLayerModel.YEAR to stringResource(R.string.time_mode_year),
        MapLayerModel.CUSTOM to stringResource(R.string.time_mode_custom)
    )

    // Shadow comes before clip in the chain, so the shadow is drawn outside the clipped rounded
    // shape. The outer clickable has no indication, so it takes taps on the row's padding without
    // showing a ripple.
    androidx.compose.foundation.layout.Row(
        modifier = modifier
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                spotColor = theme.primary.copy(alpha = 0.5f)
            )
            .clip(RoundedCornerShape(15.dp))
            .then(
                if (hazeState != null) {
                    // When a HazeState is given, the row shows the blur effect. Otherwise it falls
                    // back to a flat, translucent theme background.
                    Modifier.mapBlurEffect(hazeState)
                } else {
                    // 背景色：主题背景色半透明
                    Modifier.background(theme.background.copy(alpha = 0.8f))
                }
            )
            .clickable(
                interactionSource = remember { androidx.compose.foundation.interaction.MutableInteractionSource() },
                indication = null
            ) { /* 阻止事件向下传递 */ }
            .padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        // isSelected uses equality, so if currentMode matches none of the four entries, no label
        // is highlighted.
        items.forEach { (itemMode, label) ->
            val isSelected = currentMode == itemMode
            // Each segment is its own click target, so the outer clickable only receives taps that
            // fall outside these boxes.
            Box(
                modifier = Modifier
                    .clickable { onModeSelected(itemMode) }
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                // A selected label differs only in weight and color, and its size stays at 14.sp.
                Text(
                    text = label,
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    color = if (isSelected) ThemeColors.selectedText else theme.text
                )
            }
        }
    }
}
