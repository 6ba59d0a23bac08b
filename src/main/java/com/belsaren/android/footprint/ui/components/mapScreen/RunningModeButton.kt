/*
 * Draws a clickable box with rounded corners on one side only. It also caps the font scale that
 * its content sees at 1.2.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Running mode button with rounded left corners
 */
@Composable
fun RunningModeButton(
    onClick: () -> Unit,
    modifier: Modifier,
) {
    // The arguments run topStart, topEnd, bottomEnd, bottomStart, so only the two start corners
    // get 20dp.
    val shape = RoundedCornerShape(20.dp, 0.dp, 0.dp, 20.dp)

    // remember keeps the same interaction source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }


    Box(
        modifier = modifier
            .clip(shape)
            .background(AppColors.buttonBackground)
            .clickable(interactionSource, null, onClick = { onClick() }),
        contentAlignment = Alignment.Center,
    ) {
        val originalDensity = LocalDensity.current
        // 限制内容大小不会随着字体大小放大
        val newDensity =
            if (originalDensity.fontScale > 1.2f) Density(
                originalDensity.density,
                1.2f
            ) else originalDensity
        // Only content inside this provider sees the capped density. The box's own modifiers use
        // the original one.
        CompositionLocalProvider(LocalDensity provides newDensity) {
            runningModeLambda1()
        }
    }
}
