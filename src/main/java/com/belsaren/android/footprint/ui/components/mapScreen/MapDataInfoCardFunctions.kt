/*
 * Builds the map screen's statistics card: a recorded-footprint count, the total distance,
 * optional average and maximum speeds, and an optional starred footprint-count chip laid over a
 * blurred background. Two character-class helpers, isWideChar and isCjkCharacter, decide whether a
 * space goes between the time-range label and the localized "recorded" prefix. MapDataInfoCard
 * resolves all strings first, then builds pairs of annotated strings for each line. In each pair,
 * the outline copy is drawn as a stroke underneath and the colored copy is drawn on top. The chip
 * appears above the statistics in the normal layout, or beside the speed line when isMini is set,
 * and only when a tap handler is supplied.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R


import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.materials.HazeMaterials

import kotlin.math.max

import dev.chrisbanes.haze.HazeState

import theme.AccentColor
import theme.AppTheme
import theme.OutlineColor

/** 东亚全角/宽字符（韩文字母、CJK 符号与表意文字、全角形式等），显示宽度为两格 */
fun Char.isWideChar(): Boolean {
    // Char.code is a single UTF-16 unit, so characters outside the Basic Multilingual Plane arrive
    // as surrogate halves and match none of these seven inclusive ranges.
    val c = code
    return c in 0x1100..0x115F || c in 0x2E80..0xA4CF || c in 0xAC00..0xD7A3 ||
        c in 0xF900..0xFAFF || c in 0xFE30..0xFE4F || c in 0xFF00..0xFF60 || c in 0xFFE0..0xFFE6
}

/**
 * Four inclusive range checks. Each of them also lies inside one of isWideChar's ranges, so any
 * character that passes here also passes isWideChar.
 */
fun Char.isCjkCharacter(): Boolean =
    // CJK Unified Ideographs (U+4E00 - U+9FFF)
    this in '\u4E00'..'\u9FFF' ||
    // Japanese Hiragana (U+3040 - U+309F)
    this in '\u3040'..'\u309F' ||
    // Japanese Katakana (U+30A0 - U+30FF)
    this in '\u30A0'..'\u30FF' ||
    // Korean Hangul Syllables (U+AC00: '가' - U+D7A3: '힣')
    this in '\uAC00'..'\uD7A3'

/**
 * The card renders whatever it is given and does no unit conversion of speeds. mapMode picks the
 * labels (0 to 4, anything else gives an empty label), and isMini moves the footprint chip from
 * its own top row onto the speed row. The chip is shown only when dataSelectClick is non-null.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MapDataInfoCard(
    totalPoint: Int,
    totalDistance: Double,
    index: Int,
    mapMode: Int,
    avgSpeed: Double,
    maxSpeed: Double,
    showSpeed: Boolean,
    isMini: Boolean,
    modifier: Modifier,
    hazeState: HazeState,
    dataSelectLongClick: (() -> Unit)?,
    dataSelectClick: (() -> Unit)?,
) {
    val colors = AppTheme.colors
    // With no handlers, no clickable modifier is attached at all, so the card takes no touch input
    // and shows no press state.
    val clickableModifier = if (dataSelectLongClick == null && dataSelectClick == null) {
        Modifier
    } else {
        // The interaction source is remembered so it survives recomposition. With indication =
        // null below, presses show no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Re-created only when either handler changes. A tap calls dataSelectClick whenever it
        // is set and falls back to dataSelectLongClick otherwise; a long press calls dataSelectLongClick.
        val clickAction: () -> Unit = remember(dataSelectLongClick, dataSelectClick) {
            {
                if (dataSelectClick != null) dataSelectClick.invoke() else dataSelectLongClick?.invoke()
            }
        }
        // When dataSelectLongClick is null, no separate long-press action is registered, and only
        // the tap path in clickAction runs.
        Modifier.combinedClickable(
            interactionSource = interactionSource,
            indication = null,
            onLongClick = dataSelectLongClick,
            onClick = clickAction
        )
    }

    // The caller's modifier comes first, so any size or padding it sets also bounds the area that
    // receives the clicks.
    Column(
        modifier = modifier.then(clickableModifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This is the full-size chip, placed above the statistics. The mini variant, drawn further
        // down inside the speed row, uses the same condition with isMini inverted, so at most one
        // of the two is ever shown.
        if (dataSelectClick != null && !isMini) {
            val surfaceShape = RoundedCornerShape(6.dp)
            // The Surface is transparent, so the only visible background is the blur that
            // hazeEffect draws from the shared hazeState.
            Surface(
                shape = surfaceShape,
                color = Color.Transparent,
                modifier = Modifier.padding(start = 12.dp, bottom = 6.dp)
            ) {
                CompositionLocalProvider(
                    LocalContentColor provides colors.accent
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .hazeEffect(hazeState, HazeMaterials.thin(colors.bubble))
                            .padding(vertical = 4.dp, horizontal = 6.dp)
                    ) {
                        Icon(
                            Icons.Rounded.Star,
                            null,
                            tint = colors.accent,
                            modifier = Modifier
                                .padding(end = 8.dp)
                                .size(16.dp)
                        )

                        // The two Texts are stacked in one Box. The first draws only a 6-pixel
                        // rounded stroke in accentDeep, and the second fills the same glyphs in
                        // textColor on top. The result is an outlined label. Both must use the
                        // same string, size and weight, or the glyphs stop lining up.
                        Box(
                            contentAlignment = androidx.compose.ui.Alignment.TopStart
                        ) {
                            // Label is footprint_count for the lifetime filter (mapMode 0),
                            // otherwise footprint_count_last.
                            Text(
                                text = stringResource(
                                    if (mapMode == 0) R.string.footprint_count else R.string.footprint_count_last
                                ),
                                style = TextStyle(
                                    color = colors.accentDeep,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    drawStyle = Stroke(width = 6f, join = StrokeJoin.Round)
                                )
                            )
                            Text(
                                text = stringResource(
                                    if (mapMode == 0) R.string.footprint_count else R.string.footprint_count_last
                                ),
                                style = TextStyle(
                                    color = colors.textColor,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }

                        // Unlike the mini chip's Add icon, this one has a 4 dp start gap that
                        // separates it from the label.
                        Icon(
                            Icons.Rounded.Add,
                            null,
                            tint = colors.accent,
                            modifier = Modifier
                                .padding(end = 8.dp, start = 4.dp)
                                .size(16.dp)
                        )
                    }
                }
            }
        }

        // Modes 0 to 4 map to lifetime, current, today, yesterday and seven days. Any other value
        // leaves the label empty, and the spacing check below then adds nothing.
        val indexStr = when (mapMode) {
            0 -> stringResource(R.string.data_info_lifetime)
            1 -> stringResource(R.string.data_info_current)
            2 -> stringResource(R.string.data_info_today)
            3 -> stringResource(R.string.data_info_yesterday)
            4 -> stringResource(R.string.data_info_seven_days)
            else -> ""
        }

        // Distances strictly above 1000 are divided by 1000 and shown as kilometres. For example,
        // 1500.0 gives "1.50", while exactly 1000.0 stays "1000.00" in metres. String.format uses
        // the default locale, so the decimal separator can be a comma.
        val dataStr = if (totalDistance > 1000) {
            String.format("%.2f", totalDistance / 1000)
        } else {
            String.format("%.2f", totalDistance)
        }

        // The threshold here must stay identical to the one above, or the number and its unit
        // would disagree.
        val unitStr =
            stringResource(if (totalDistance > 1000) R.string.unit_km else R.string.unit_meter)

        val recordedPrefix = stringResource(R.string.data_info_recorded_prefix)
        // A space separates the label from the prefix only between non-CJK, non-wide characters
        val indexWithPrefixStr = if (indexStr.isNotEmpty() && recordedPrefix.isNotEmpty()) {
            // Only the characters that touch are checked: the label's last and the prefix's first.
            // For example, a Latin label ending in "y" followed by a Latin prefix gets a trailing
            // space, while a label ending in a CJK ideograph is joined to the prefix directly.
            val first = indexStr.last()
            val second = recordedPrefix.first()
            if (first.isCjkCharacter() ||
                first.isWideChar() ||
                second.isCjkCharacter() ||
                second.isWideChar()
            ) {
                indexStr
            } else {
                "$indexStr "
            }
        } else {
            indexStr
        }

        // The count is wrapped in spaces and colored with AccentColor. For totalPoint = 42, the
        // middle span reads " 42 " between the prefix and the suffix.
        val point = buildAnnotatedString {
            append("$indexWithPrefixStr$recordedPrefix")

            withStyle(style = SpanStyle(color = AccentColor)) {
                append(" $totalPoint ")
            }
            append(stringResource(R.string.data_info_recorded_suffix))
        }

        // This string must match point character for character so the stroke lines up under the
        // filled text. The transparent span overrides the style color, so the count gets no
        // visible outline while the surrounding words do.
        val pointOutline = buildAnnotatedString {
            append("$indexWithPrefixStr$recordedPrefix")

            withStyle(style = SpanStyle(color = Color.Transparent)) {
                append(" $totalPoint ")
            }
            append(stringResource(R.string.data_info_recorded_suffix))
        }

        // The distance line follows the same layout as the count line: a resource label, then the
        // accent-colored number padded with spaces, then the unit chosen above.
        val data = buildAnnotatedString {
            append(stringResource(R.string.data_info_total_distance))

            withStyle(style = SpanStyle(color = AccentColor)) {
                append(" $dataStr ")
            }
            append(unitStr)
        }

        // This is the outline twin of data, with the number made transparent so that only the
        // label and the unit are stroked.
        val dataOutline = buildAnnotatedString {
            append(stringResource(R.string.data_info_total_distance))

            withStyle(style = SpanStyle(color = Color.Transparent)) {
                append(" $dataStr ")
            }
            append(unitStr)
        }

        // Taking the larger of the two keeps the displayed maximum from ever reading below the
        // average. For example, avg 12.3 and max 10.0 shows both as 12.3.
        val speedMax = max(maxSpeed, avgSpeed)

        // When showSpeed is false this string is empty, and it is never drawn, because the speed
        // Box below is emitted only when showSpeed is true.
        val speed = if (showSpeed) {
            buildAnnotatedString {
                append(stringResource(R.string.running_avg_speed))
                append(" ")

                withStyle(style = SpanStyle(color = AccentColor)) {
                    append(String.format("%.1f", avgSpeed))
                }
                // The unit and the full-width comma are literals here, while the speed labels come
                // from string resources. Numbers use one decimal, formatted with the default
                // locale.
                append(" km/h，")

                append(stringResource(R.string.running_max_speed))
                append(" ")

                withStyle(style = SpanStyle(color = AccentColor)) {
                    append(String.format("%.1f", speedMax))
                }
                append(" km/h")
            }
        } else buildAnnotatedString { }

        // This is the outline twin of speed. Both speed values are transparent, so the stroke
        // outlines only the labels and units.
        val speedOutline = if (showSpeed) {
            buildAnnotatedString {
                append(stringResource(R.string.running_avg_speed))
                append(" ")

                withStyle(style = SpanStyle(color = Color.Transparent)) {
                    append(String.format("%.1f", avgSpeed))
                }
                append(" km/h，")

                append(stringResource(R.string.running_max_speed))
                append(" ")

                withStyle(style = SpanStyle(color = Color.Transparent)) {
                    append(String.format("%.1f", speedMax))
                }
                append(" km/h")
            }
        } else buildAnnotatedString { }

        // The 12 dp start padding matches the full-size chip's start padding, so the chip and the
        // statistics lines share one left edge. The 6 dp spacing separates each line.
        Column(
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // All filled texts use this style. The outline texts copy it and only swap the color
            // to OutlineColor and add the rounded stroke, so both layers keep the same font
            // metrics.
            val commonStyle = TextStyle(
                color = colors.textColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            // The outline is drawn first so the filled text paints over it. Swapping the order
            // would hide the colored count under the stroke.
            Box(contentAlignment = androidx.compose.ui.Alignment.TopStart) {
                Text(
                    modifier = Modifier,
                    text = pointOutline,
                    style = commonStyle
                        .copy(
                            color = OutlineColor,
                            drawStyle = Stroke(width = 6f, join = StrokeJoin.Round)
                        )
                )
                Text(
                    modifier = Modifier,
                    text = point,
                    style = commonStyle
                )
            }

            // This is the same stacking as the count line, applied to the distance strings.
            Box(contentAlignment = androidx.compose.ui.Alignment.TopStart) {
                Text(
                    modifier = Modifier,
                    text = dataOutline,
                    style = commonStyle.copy(
                        color = OutlineColor,
                        drawStyle = Stroke(width = 6f, join = StrokeJoin.Round)
                    )
                )
                Text(
                    modifier = Modifier,
                    text = data,
                    style = commonStyle
                )
            }

            val travelingSpeed = showSpeed

            // The row exists if either of its children will be drawn. When both are present, the
            // mini chip sits 8 dp to the right of the speed text.
            if (travelingSpeed || (dataSelectClick != null && isMini)) {
                Row(
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    if (travelingSpeed) {
                        Box(contentAlignment = androidx.compose.ui.Alignment.TopStart) {
                            Text(
                                modifier = Modifier,
                                text = speedOutline,
                                style = commonStyle.copy(
                                    color = OutlineColor,
                                    drawStyle = Stroke(width = 6f, join = StrokeJoin.Round)
                                )
                            )
                            Text(
                                modifier = Modifier,
                                text = speed,
                                style = commonStyle
                            )
                        }
                    }


                    // The mini chip has no outer padding, because the enclosing column already
                    // supplies the 12 dp start inset. It uses 12 dp icons and tighter inner
                    // padding than the full-size chip.
                    if (dataSelectClick != null && isMini) {
                        val surfaceShape = RoundedCornerShape(6.dp)
                        Surface(
                            shape = surfaceShape,
                            color = Color.Transparent
                        ) {
                            CompositionLocalProvider(
                                LocalContentColor provides colors.accent
                            ) {
                                // The blur is taken from the same hazeState as the full-size chip,
                                // so both variants sample the same background source.
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier
                                        .hazeEffect(hazeState, HazeMaterials.thin(colors.bubble))
                                        .padding(vertical = 2.dp, horizontal = 4.dp)
                                ) {
                                    Icon(
                                        Icons.Rounded.Star,
                                        null,
                                        tint = colors.accent,
                                        modifier = Modifier
                                            .padding(end = 4.dp)
                                            .size(12.dp)
                                    )

                                    Box(
                                        contentAlignment = androidx.compose.ui.Alignment.TopStart
                                    ) {
                                        // This is the same stroke-then-fill pair as the full-size
                                        // chip's label, chosen by mapMode in the same way, so the
                                        // two variants read identically.
                                        Text(
                                            text = stringResource(
                                                if (mapMode == 0) R.string.footprint_count else R.string.footprint_count_last
                                            ),
                                            style = TextStyle(
                                                color = colors.accentDeep,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold,
                                                drawStyle = Stroke(width = 6f, join = StrokeJoin.Round)
                                            )
                                        )
                                        Text(
                                            text = stringResource(
                                                if (mapMode == 0) R.string.footprint_count else R.string.footprint_count_last
                                            ),
                                            style = TextStyle(
                                                color = colors.textColor,
                                                fontSize = 12.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                        )
                                    }

                                    // This Add icon has only end padding, so in the mini chip it
                                    // sits directly after the label text.
                                    Icon(
                                        Icons.Rounded.Add,
                                        null,
                                        tint = colors.accent,
                                        modifier = Modifier
                                            .padding(end = 4.dp)
                                            .size(12.dp)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
