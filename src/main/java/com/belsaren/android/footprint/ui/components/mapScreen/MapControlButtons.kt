/*
 * Draws two floating map panels: a column of four labeled buttons for location, config, search and
 * detail, and a two-button zoom strip. Both panels pick their backdrop the same way: mapBlurEffect
 * when a HazeState is passed, otherwise the theme background at 0.8 alpha. Each panel then gets a
 * shadow and a 12dp rounded clip. The buttons inside use raw pointer input rather than clickable,
 * so a press dims the button to half alpha and the callback runs only after a normal release.
 * Callers supply every action as a lambda, and the panels keep no state beyond each button's
 * pressed flag and one remembered interaction source.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import dev.chrisbanes.haze.HazeState
import theme.ThemeColors
import theme.ThemeProvider

/**
 * 单个地图控制按钮
 */
@Composable
private fun MapControlButton(
    onClick: () -> Unit,
    iconRes: Int?,
    contentDescription: String?,
    tint: Color
) {
    // Drives the dimming: it is true from first down until release or cancel, and alpha reads it,
    // so each change recomposes the button.
    var pressed by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .size(44.dp)
            .alpha(if (pressed) 0.5f else 1f)
            .pointerInput(Unit) {
                // onClick fires only on a normal release; a cancelled press (finger dragged off,
                // pointer consumed elsewhere) returns null from waitForUpOrCancellation.
                awaitEachGesture {
                    awaitFirstDown()
                    pressed = true
                    // Declared outside try so the finally block can read it; if the gesture
                    // coroutine is cancelled while waiting, up stays null and no click fires.
                    var up: Any? = null
                    try {
                        up = waitForUpOrCancellation()
                    } finally {
                        // Clearing the flag in finally keeps the button from staying dimmed when
                        // the wait ends by cancellation instead of by a return.
                        pressed = false
                        if (up != null) onClick()
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // With a null iconRes the 44dp box is still laid out and still takes presses, just with
        // nothing drawn.
        iconRes?.let {
            Image(
                painter = painterResource(it),
                contentDescription = contentDescription,
                modifier = Modifier.fillMaxSize(),
                colorFilter = ColorFilter.tint(tint)
            )
        }
    }
}

/**
 * 地图控制按钮组
 * 包含：定位、配置、搜索、详情
 */
@Composable
fun MapControlButtons(
    onLocationClick: () -> Unit,
    onConfigClick: () -> Unit,
    onSearchClick: () -> Unit,
    onDetailClick: () -> Unit,
    hazeState: HazeState? = null,
    modifier: Modifier = Modifier
) {
    val themeConfig = ThemeProvider.themeConfig()
    
    // 根据是否提供 hazeState 决定使用模糊还是透明背景
    val bgModifier = if (hazeState != null) {
        Modifier.mapBlurEffect(hazeState)
    } else {
        Modifier.background(
            color = themeConfig.backgroundColor.copy(alpha = 0.8f)
        )
    }

    // Remembered so the same source survives recomposition; together with indication = null below,
    // taps on the panel background show no ripple.
    val interactionSource = androidx.compose.runtime.remember {
        androidx.compose.foundation.interaction.MutableInteractionSource()
    }
    // Modifier order matters here. The shadow comes before clip so it is not clipped away, and
    // clip comes before the backdrop so the blur or fill follows the 12dp corners. The clickable
    // takes taps in the gaps between buttons so they do not reach what lies beneath. For spacing,
    // spacedBy(-8.dp) across four groups gives three gaps, so the column is 24dp shorter than the
    // groups stacked end to end.
    Column(
        modifier = modifier
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                spotColor = themeConfig.shadowColor.copy(alpha = 0.5f)
            )
            .clip(RoundedCornerShape(12.dp))
            .then(bgModifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { /* 消耗点击事件，防止穿透 */ }
            )
            .padding(top = 0.dp, bottom = 0.dp, start = 0.dp, end = 0.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(-8.dp) // 增加负间距，使区域更紧凑
    ) {
        // 定位按钮
        Column(
            modifier = Modifier.padding(vertical = 1.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each group is a 44dp button over an 11sp label, with 1dp of vertical padding around
            // the pair.
            MapControlButton(
                onClick = onLocationClick,
                iconRes = R.drawable.loc,
                contentDescription = stringResource(R.string.map_control_location_desc),
                tint = ThemeColors.content
            )
            // Offset moves only where the label is drawn, not its measured size. The label
            // therefore renders 9dp higher, tucked against the icon, while the group keeps its
            // full height and the negative column spacing absorbs part of that slack.
            Text(
                text = stringResource(R.string.map_control_location),
                color = ThemeColors.content,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.offset(y = (-9).dp)
            )
        }

        // 配置按钮
        Column(
            modifier = Modifier.padding(vertical = 1.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This group uses the same layout as the location group; only the callback, icon and
            // strings differ.
            MapControlButton(
                onClick = onConfigClick,
                iconRes = R.drawable.platte,
                contentDescription = stringResource(R.string.map_control_config_desc),
                tint = ThemeColors.content
            )
            Text(
                text = stringResource(R.string.map_control_config),
                color = ThemeColors.content,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.offset(y = (-9).dp)
            )
        }

        // 搜索按钮
        Column(
            modifier = Modifier.padding(vertical = 1.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MapControlButton(
                onClick = onSearchClick,
                iconRes = R.drawable.icon_search,
                contentDescription = stringResource(R.string.map_control_search_desc),
                tint = ThemeColors.content
            )
            Text(
                text = stringResource(R.string.map_control_search),
                color = ThemeColors.content,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.offset(y = (-9).dp)
            )
        }

        // 详情按钮
        Column(
            modifier = Modifier.padding(vertical = 1.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            MapControlButton(
                onClick = onDetailClick,
                iconRes = R.drawable.details,
                contentDescription = stringResource(R.string.map_control_detail_desc),
                tint = ThemeColors.content
            )
            Text(
                text = stringResource(R.string.map_control_detail),
                color = ThemeColors.content,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.offset(y = (-9).dp)
            )
        }
    }
}

/**
 * 缩放控制按钮组
 * 包含：放大、缩小
 * 独立的悬浮窗口，使用模糊效果
 */
@Composable
fun MapZoomButtons(
    onZoomIn: () -> Unit,
    onZoomOut: () -> Unit,
    hazeState: HazeState? = null,
    modifier: Modifier = Modifier
) {
    // The theme is read only for the fallback background and the shadow color; the icons take
    // ThemeColors.content instead.
    val themeConfig = ThemeProvider.themeConfig()
    
    // 根据是否提供 hazeState 决定使用模糊还是透明背景
    val bgModifier = if (hazeState != null) {
        Modifier.mapBlurEffect(hazeState)
    } else {
        Modifier.background(
            color = themeConfig.backgroundColor.copy(alpha = 0.8f)
        )
    }
    
    // Worked size: two 36dp buttons plus 4dp of padding top and bottom make the panel 80dp tall,
    // and width 44dp leaves 4dp on each side of a 36dp button. Unlike MapControlButtons, this
    // panel has no clickable of its own, so its padding strips are not claimed by a click handler.
    Column(
        modifier = modifier
            .width(44.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                spotColor = themeConfig.shadowColor.copy(alpha = 0.5f)
            )
            .clip(RoundedCornerShape(12.dp))
            .then(bgModifier)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(0.dp)
    ) {
        // 放大按钮
        ZoomButton(
            iconRes = R.drawable.zoom_in,
            contentDescription = "放大",
            onClick = onZoomIn
        )

        // 缩小按钮
        ZoomButton(
            iconRes = R.drawable.zoom_out,
            contentDescription = "缩小",
            onClick = onZoomOut
        )
    }
}

/**
 * 单个缩放按钮
 */
@Composable
private fun ZoomButton(
    iconRes: Int,
    contentDescription: String,
    onClick: () -> Unit
) {
    // This has the same press handling as MapControlButton: a cancelled press does not zoom.
    var pressed by remember { mutableStateOf(false) }
    
    // The 36dp touch target is smaller than the 44dp control buttons; the 20dp icon is centered in
    // it, leaving 8dp on each side.
    Box(
        modifier = Modifier
            .size(36.dp)
            .alpha(if (pressed) 0.5f else 1f)
            .pointerInput(Unit) {
                // Each pass of the loop handles one gesture: down sets pressed, and the finally
                // block clears it even if the coroutine is cancelled mid-press.
                awaitEachGesture {
                    awaitFirstDown()
                    pressed = true
                    var up: Any? = null
                    try {
                        up = waitForUpOrCancellation()
                    } finally {
                        pressed = false
                        // A cancelled press (dragged off) does not zoom.
                        if (up != null) onClick()
                    }
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // Unlike MapControlButton, iconRes is non-null here, so the image is always drawn.
        Image(
            painter = painterResource(iconRes),
            contentDescription = contentDescription,
            modifier = Modifier.size(20.dp),
            colorFilter = ColorFilter.tint(ThemeColors.content)
        )
    }
}
