/*
 * Draws a small rounded, shadowed button over the map that switches between line and point
 * display. The caller owns the boolean and gets its negation on each tap. The label names the mode
 * a tap would switch to. When a blur state is given, the map behind the button is blurred;
 * otherwise a translucent theme background is painted.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import dev.chrisbanes.haze.HazeState
import theme.ThemeProvider

@Composable
internal fun MapLinePointToggleView(
    isShowingLines: Boolean,
    onToggle: (Boolean) -> Unit,
    mapBlurState: HazeState?,
    modifier: Modifier = Modifier
) {
    val themeConfig = ThemeProvider.current()
    val shadowShape = RoundedCornerShape(12.dp)
    val modifier2 = modifier
    // The shadow is applied before the clip, so it is drawn outside the 12dp rounded shape rather
    // than being cut off by it.
    val shadowed = modifier2.shadow(
        4.dp,
        RoundedCornerShape(12.dp),
        spotColor = themeConfig.shadowColor.copy(alpha = 0.5f)
    ).clip(shadowShape)

    // With no blur state, the button falls back to an 80%-opacity background so the text stays
    // readable over the map.
    val blurBackground = if (mapBlurState != null) {
        Modifier.mapBlurEffect(mapBlurState)
    } else {
        Modifier.background(themeConfig.backgroundColor.copy(alpha = 0.8f))
    }

    val modifier3 = shadowed.then(blurBackground)
    val clickable = modifier3.clickable {
        onToggle(!isShowingLines)
    }

    // The label shows the opposite mode: while lines are shown it offers points, and the reverse.
    val label = if (isShowingLines) stringResource(R.string.toggle_show_points) else stringResource(R.string.toggle_show_lines)
    // The padding comes after clickable in the chain, so the padded margin around the text is also
    // tappable.
    Box(modifier = clickable.padding(horizontal = 12.dp, vertical = 10.dp), contentAlignment = Alignment.Center) {
        Text(
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            text = label,
            color = themeConfig.textColor
        )
    }
}
