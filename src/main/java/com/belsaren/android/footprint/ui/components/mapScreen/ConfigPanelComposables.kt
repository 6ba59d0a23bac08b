/*
 * Builds the map screen's settings sheet out of small stateless Compose controls: square color
 * swatches, label-plus-control rows, pill toggles and image-backed style buttons. ConfigPanel
 * sizes a fixed-height sheet and rounds its top corners. It then blurs or tints the background,
 * caps the font scale and forwards each change callback unchanged to ConfigPanelContent. None of
 * the controls keeps its own state: each draws from the checked or selected value it receives and
 * reports taps through a lambda, so the caller must pass the new value back in. colorToHex and
 * hexToColor convert between Color and "0xAARRGGBB" text.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.roundedBackground
import com.belsaren.android.footprint.clipRounded
import dev.chrisbanes.haze.HazeState
import theme.ThemeColors
import theme.ThemeConfig
import theme.ThemeProvider

// --- Components ---

@Composable
fun ColorSelectionItem(
        color:    Color,
        selected: Boolean,
        onClick:  () -> Unit,
        modifier: Modifier = Modifier
) {
  // The Box has no content, so its size comes only from the caller's modifier. aspectRatio(1f)
  // derives the missing side, which means the modifier must fix at least one dimension. The border
  // is drawn after the fill, so the white ring sits on top of the colored circle.
  Box(
           modifier = modifier
                   .aspectRatio(1f)
                   .background(color, CircleShape)
                   .clickable(onClick = onClick)
                   .border(
                           width = if (selected) 2.dp else 0.dp,
                           color = if (selected) Color.White else Color.Transparent,
                           shape = CircleShape
                   )
  )
}
/**
 * Lays out a settings row with a fixed-width label, the caller's control and an optional trailing
 * subtitle, so labels in stacked rows line up in one column.
 */
@Composable
fun ConfigItem(
        label:   String,
        subtitle: String? = null,
        themeConfig: ThemeConfig,
        content: @Composable () -> Unit
) {
  Row(
           modifier = Modifier.fillMaxWidth(),
           horizontalArrangement = Arrangement.Start,
           verticalAlignment = Alignment.CenterVertically
  ) {
    // The label width grows with font scale so larger text still fits. Inside ConfigPanel the
    // scale is capped at 1.05, so the width is at most 88 × 1.05 = 92.4dp.
    Text(
            modifier = Modifier.width(88.dp * LocalDensity.current.fontScale),
            text = label,
            color = themeConfig.onSurface.copy(0.5f),
            style = MaterialTheme.typography.bodySmall
    )
    // weight(1f) gives the control all the width left after the label and subtitle, because
    // weighted children are measured after unweighted ones.
    Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
    ) {
      content()
    }
    // A null subtitle leaves out the trailing Text entirely, so the control gets that width too.
    if (subtitle != null) {
      Text(
              modifier = Modifier.padding(start = 8.dp),
              text = subtitle,
              color = ThemeColors.primary,
              fontSize = 12.sp,
              style = MaterialTheme.typography.bodySmall
      )
    }
  }
}
/**
 * A pill toggle whose click reports !checked. If the caller never feeds the new value back, the
 * look does not change.
 */
@Composable
internal fun ConfigToggleButton(
        text:      String,
        checked:   Boolean,
        onCheckedChange: (Boolean) -> Unit,
        themeConfig: ThemeConfig,
        modifier:  Modifier = Modifier
) {
  // The 13dp corner radius is half the 26dp height, so the ends are fully round. Padding comes
  // after clickable, so the padded area is also tappable.
  Box(
           modifier = modifier
                   .height(26.dp)
                   .border(
                           0.7.dp,
                           if (checked) ThemeColors.primary else themeConfig.onSurface.copy(0.3f),
                           RoundedCornerShape(13.dp)
                   )
                   .let { roundedBackground(13f, it, Color.Transparent) }
                   .clickable { onCheckedChange(!checked) }
                   .padding(horizontal = 8.dp, vertical = 2.dp),
           contentAlignment = Alignment.Center
  ) {
    // A single line with ellipsis and no soft wrap makes long labels truncate instead of growing
    // past the fixed 26dp height.
    Text(
            text = text,
            color = if (checked) ThemeColors.primary else themeConfig.onSurface.copy(0.5f),
            fontSize = 10.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            style = MaterialTheme.typography.labelSmall
    )
  }
}

/**
 * Draws a 94×40dp button in layers: an optional cropped image, then a 20% black overlay that keeps
 * the white label readable, then the label with an optional VIP badge.
 */
@Composable
fun MapStyleButton(
        text:     String,
        checked:  Boolean,
        showVip:  Boolean,
        onClick:  () -> Unit,
        modifier: Modifier = Modifier,
        painter:  Painter? = null
) {
  // When unchecked, the border is 0dp and transparent, so only the dark rounded fill shows behind
  // the layers.
  Box(
           modifier = modifier
                   .size(94.dp, 40.dp)
                   .border(
                           if (checked) 0.7.dp else 0.dp,
                           if (checked) ThemeColors.primary else Color.Transparent,
                           RoundedCornerShape(12.dp)
                   )
                   .let { roundedBackground(12f, it, Color(0xFF1A1A1A)) }
                   .clickable(onClick = onClick),
           contentAlignment = Alignment.Center
  ) {
    // Without a painter, the 0xFF1A1A1A fill under the overlay is the whole background.
    if (painter != null) {
      Image(
              painter = painter,
              contentDescription = null,
              modifier = Modifier
                      .fillMaxSize()
                      .clipRounded(12f),
              contentScale = ContentScale.Crop
      )
    }
    // Dark overlay
    Box(modifier = Modifier
            .fillMaxSize()
            .let { roundedBackground(12f, it, Color.Black.copy(0.2f)) })
    // SpaceBetween pushes the badge to the right edge. With no badge, the label stays at the
    // start.
    Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
    ) {
      Text(
              text = text,
              color = Color.White,
              fontSize = 11.sp,
              style = MaterialTheme.typography.labelSmall
      )
      if (showVip) {
        Box(
                modifier = Modifier
                        .background(Color(0xFFD32F2F), RoundedCornerShape(6.dp))
                        .padding(horizontal = 4.dp, vertical = 0.dp),
                contentAlignment = Alignment.TopStart
        ) {
          Text(
                  text = stringResource(R.string.label_vip),
                  color = Color.White,
                  fontSize = 7.sp,
                  fontWeight = FontWeight.Bold,
                  style = MaterialTheme.typography.labelSmall
          )
        }
      }
    }
  }
}

/**
 * Hosts the map settings as a bottom-style sheet. It only adjusts layout, background and font
 * scale, and passes every callback straight through.
 */
@Composable
fun ConfigPanel(
        modifier:          Modifier = Modifier,
        onClose:           () -> Unit,
        onMapShowAddressNameChanged: (Boolean) -> Unit,
        onMapShowBuildingsChanged: (Boolean) -> Unit,
        onMapShowPhotoDataChanged: (Boolean) -> Unit,
        onMapDisplayTypeChanged: (Int) -> Unit,
        onMapDrawLineColorChanged: (String) -> Unit,
        onMapPhotoColorChanged: (String) -> Unit,
        onMapDrawLineAlphaChanged: (Double) -> Unit,
        onMapDrawSpotAlphaChanged: (Double) -> Unit,
        onMapDrawLineWidthChanged: (Int) -> Unit,
        onMapDrawLineDistanceFilterChanged: (Int) -> Unit,
        onMapboxProjectionChanged: (String) -> Unit,
        onMapTypeChanged: (Boolean) -> Unit,
        hazeState:         HazeState?
) {
  val themeConfig = ThemeProvider.current
  val config = LocalConfiguration.current
  // A smallest width of 600dp or more counts as a tablet whatever the current orientation.
  val isTablet = config.smallestScreenWidthDp >= 600

  // 限制宽度：横屏或平板下最大 480dp，否则占满宽度
  val widthModifier = if (config.orientation == Configuration.ORIENTATION_LANDSCAPE || isTablet) {
    // On landscape or tablet screens the sheet may be narrower than the screen, up to 480dp. For
    // example, an 800dp-wide landscape phone gets 480dp.
    Modifier.widthIn(max = 480.dp)
  } else {
    Modifier.fillMaxWidth()
  }

  // The clip comes before the background, so both the blur and the tint follow the rounded top
  // corners instead of filling the square bounds.
  Column(
          modifier = modifier
                  .then(widthModifier)
                  .height(450.dp) // 固定高度布局
                  .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                  .then(
                          if (hazeState != null) {
                            // With a HazeState the sheet blurs whatever lies behind it. Without
                            // one, it falls back to a 92% opaque surface color.
                            Modifier.mapBlurEffect(hazeState)
                          } else {
                            Modifier.background(themeConfig.surface.copy(0.92f))
                          }
                  )
                  .clickable(
                          indication = null,
                          interactionSource = remember { MutableInteractionSource() },
                          onClick = {} // 吸收底层地图的点击事件
                  ),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
  ) {
    // 字体缩放上限为 1.05
    val density = LocalDensity.current
    // Keeps the pixel density and replaces only fontScale. A user setting of 1.3 becomes 1.05,
    // while 0.85 is left unchanged.
    val cappedDensity = if (density.fontScale > 1.05f) Density(density.density, 1.05f) else density
    // Every sp size and the fontScale-based label width inside the content read this capped
    // density, so the 450dp sheet height holds its text.
    CompositionLocalProvider(LocalDensity provides cappedDensity) {

      ConfigPanelContent(
          themeConfig = themeConfig,
          onMapShowAddressNameChanged = onMapShowAddressNameChanged,
          onMapShowBuildingsChanged = onMapShowBuildingsChanged,
          onMapShowPhotoDataChanged = onMapShowPhotoDataChanged,
          onMapDisplayTypeChanged = onMapDisplayTypeChanged,
          onMapDrawLineColorChanged = onMapDrawLineColorChanged,
          onMapPhotoColorChanged = onMapPhotoColorChanged,
          onMapDrawLineAlphaChanged = onMapDrawLineAlphaChanged,
          onMapDrawSpotAlphaChanged = onMapDrawSpotAlphaChanged,
          onMapDrawLineWidthChanged = onMapDrawLineWidthChanged,
          onMapDrawLineDistanceFilterChanged = onMapDrawLineDistanceFilterChanged,
          onMapboxProjectionChanged = onMapboxProjectionChanged,
          onMapTypeChanged = onMapTypeChanged
      )
    }
  }
}

/**
 * toArgb returns a signed Int, and widening it to Long sign-extends, so masking with 0xFFFFFFFF
 * keeps the low 32 bits. Opaque white is -1, which becomes FFFFFFFF and then "0xFFFFFFFF".
 */
fun colorToHex(color: Color): String {
  val hex = java.lang.Long.toHexString(color.toArgb().toLong() and 0xFFFFFFFFL).uppercase()
  // padStart keeps eight digits when alpha is low. Fully transparent black (0) gives "0x00000000".
  return "0x" + hex.padStart(8, '0')
}

/**
 * Reads "0x" or "#" prefixed hex as ARGB. Six-digit input such as "#112233" parses to 0x00112233,
 * whose alpha is 0, so the result is fully transparent.
 */
fun hexToColor(hexString: String): Color {
  return try {
    val cleanHex = hexString.removePrefix("0x").removePrefix("#")
    // The value is parsed as a Long so that digits above 0x7FFFFFFF fit, and toInt then keeps the
    // low 32 bits. For example, FF112233 becomes a negative Int that Color(Int) reads as opaque.
    val intColor = cleanHex.toLong(16).toInt()
    Color(intColor)
  } catch (e: Exception) {
    println("ConfigPanel: Error parsing color $hexString: ${e.message}")
    // Any parse failure prints to stdout and returns Color.Red, so callers never see the
    // exception.
    Color.Red
  }
}
