/*
 * Draws a 44.dp rounded, clickable Bluetooth button with a 4.dp dot in its top-right corner that
 * shows connection status: green and pulsing while connected, solid red otherwise. An infinite
 * transition drives the pulse, and the capsule backdrop uses mapBlurEffect when hazeState is
 * present or an 80%-opaque surface fill when it is not. Taps are forwarded unchanged to onClick.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.belsaren.android.footprint.R

import dev.chrisbanes.haze.HazeState

import theme.ThemeColors
import theme.ThemeProvider

@Composable
fun BleDeviceButton(
    isConnected: Boolean,
    hazeState: HazeState?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    val colors = ThemeProvider.current()
    // This one colour feeds the corner dot below. Only the connected colour gets the animated
    // alpha; the disconnected red is always drawn fully opaque.
    val bleActiveColor = if (isConnected) Color(0xFF23C38A) else Color(0xFFE53935)

    // 呼吸灯闪烁动画
    val infiniteTransition = rememberInfiniteTransition()
    // Alpha rises from 0.6 to 1 over 800 ms and then reverses, so one full pulse takes 1600 ms.
    // The transition keeps running while disconnected, but its value is read only when isConnected
    // is true.
    val blinkAlpha by infiniteTransition.animateFloat(
        initialValue = 0.6f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse
        )
    )

    // 蓝牙图标胶囊样式
    val capsuleBackground = if (hazeState != null) {
        Modifier.mapBlurEffect(hazeState = hazeState)
    } else {
        Modifier.background(colors.surface.copy(alpha = 0.8f))
    }
    // Shadow comes before clip so the 12.dp rounded shadow falls outside the clipped area and is
    // not cut off. The clip then confines the backdrop to the rounded square.
    val capsuleModifier = modifier
            .size(44.dp)
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                spotColor = colors.outline.copy(alpha = 0.5f)
            )
            .clip(RoundedCornerShape(12.dp))
            .then(capsuleBackground)

    // clickable is added after size and clip, so the whole 44.dp rounded capsule responds to taps.
    Box(
        modifier = capsuleModifier
            .clickable(
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        // 1. 主图标：蓝牙图标
        Icon(
            painter = painterResource(id = R.drawable.ic_bluetooth),
            contentDescription = "BLE Status",
            modifier = Modifier
                .size(28.dp),
            tint = ThemeColors.content
        )

        // 2. 右上角小指示灯
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 6.dp, end = 6.dp)
                .size(4.dp)
                .clip(CircleShape)
                .background(
                    bleActiveColor.copy(
                        alpha = if (isConnected) blinkAlpha else 1f
                    )
                )
        )
    }
}
