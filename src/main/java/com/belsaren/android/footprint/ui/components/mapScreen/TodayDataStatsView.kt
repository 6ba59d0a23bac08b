/*
 * Draws a rounded card of today's stats: a title row above three evenly spaced cells for distance,
 * point count and maximum altitude. TodayDataStatsView keeps its own animated copy of each of the
 * three inputs. Whenever an input changes, a LaunchedEffect tweens that copy from the value
 * currently on screen to the new target, so the numbers count up or down instead of jumping.
 * Distance switches to kilometres at 1000, and getDistanceUnit applies the same threshold to pick
 * the unit label. The title row records its window bounds and, only when a callback is given,
 * becomes clickable and passes those bounds to the caller.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.animate
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.ThemeProvider

/**
 * One statistic cell. The value and unit share a bottom-aligned row so their baselines roughly
 * line up despite the font sizes of 15 and 9 sp. The label sits 8 dp below them. The caller's
 * modifier, a weight in this file, sets the cell's width.
 */
@Composable
fun StatItem(
    value: String,
    unit: String,
    label: String,
    modifier: Modifier
) {
    val theme = ThemeProvider.current

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text = value,
                style = TextStyle(
                    color = theme.textColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal
                )
            )
            // An empty unit skips both the spacer and the unit text, so the value is centred on
            // its own with no stray gap.
            if (unit.isNotEmpty()) {
                Spacer(modifier = Modifier.width(2.dp))
                Text(
                    text = unit,
                    modifier = Modifier.padding(start = 2.dp, bottom = 2.dp),
                    style = TextStyle(
                        color = theme.textColor.copy(alpha = 0.8f),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Normal
                    )
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        Text(
            text = label,
            style = TextStyle(
                color = theme.textColor.copy(alpha = 0.55f),
                fontSize = 10.sp
            )
        )
    }
}

@Composable
fun TodayDataStatsView(
    distance: Double,
    pointCount: Int,
    maxAltitude: Double,
    title: String?,
    onBoundsChanged: ((Rect) -> Unit)?, // callback 透传
    modifier: Modifier
) {
    val theme = ThemeProvider.current

    // These states hold the value currently on screen, not the target. They start at zero, so the
    // first composition animates each number up from 0.
    val animatedDistance = remember { mutableStateOf(0.0) }
    val animatedPointCount = remember { mutableStateOf(0) }
    val animatedMaxAltitude = remember { mutableStateOf(0.0) }

    // 动画驱动
    LaunchedEffect(distance) {
        // The animation starts from whatever value is on screen now. If distance changes
        // mid-animation, the keyed LaunchedEffect cancels the running coroutine and the new one
        // continues from the partial value instead of restarting at zero.
        animate(
            initialValue = animatedDistance.value.toFloat(),
            targetValue = distance.toFloat()
        ) { value, _ -> animatedDistance.value = value.toDouble() }
    }
    LaunchedEffect(pointCount) {
        animate(
            initialValue = animatedPointCount.value.toFloat(),
            targetValue = pointCount.toFloat()
        ) { value, _ -> animatedPointCount.value = value.toInt() }
    }
    LaunchedEffect(maxAltitude) {
        animate(
            initialValue = animatedMaxAltitude.value.toFloat(),
            targetValue = maxAltitude.toFloat()
        ) { value, _ -> animatedMaxAltitude.value = value.toDouble() }
    }

    Column(
        modifier = modifier
            .background(
                color = theme.background,
                shape = RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 标题文本，如果没有传递title则显示默认标题
        val displayTitle = title?:stringResource(R.string.stats_title_today)

        // Updated on every layout pass, so a click always reports the title row's latest position
        // in window coordinates.
        var boundsState = remember { mutableStateOf(Rect.Zero) }

        Row(
            modifier = Modifier // 参照状态 透传回调
                .padding(start = 12.dp, top = 8.dp, bottom = 4.dp)
                .onGloballyPositioned { coordinates ->
                    boundsState.value = coordinates.boundsInWindow()
                }
                .then(
                    if (onBoundsChanged != null) {
                        // indication = null turns off the ripple, so tapping the title gives no
                        // visual press feedback.
                        Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // The bounds are reported only on a click, not each time they change,
                            // despite the callback's name.
                            onBoundsChanged(boundsState.value)
                        }
                    } else Modifier
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = displayTitle,
                style = TextStyle(
                    color = theme.textColor.copy(alpha = 0.6f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Light
                )
            )
            // The unfold icon appears under the same condition as the click handler, so only a
            // clickable title shows it.
            if (onBoundsChanged != null) {
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = Icons.Default.UnfoldMore,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = theme.textColor.copy(alpha = 0.6f)
                )
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 1534.0 m becomes "1.53" with the km unit, and 850.4 m becomes "850" with the metre
            // unit. String.format uses the default locale, so the decimal separator can be a
            // comma.
            val distanceText = if (animatedDistance.value >= 1000) {
                String.format("%.2f", animatedDistance.value / 1000)
            } else {
                String.format("%.0f", animatedDistance.value)
            }
            // This uses the same 1000 threshold as the text above, so the number and unit always
            // switch together during an animation that crosses 1000.
            val distanceUnit = getDistanceUnit(animatedDistance.value)

            StatItem(
                value = distanceText,
                unit = distanceUnit,
                label = stringResource(R.string.stats_label_distance),
                modifier = Modifier.weight(1f)
            )
            StatItem(
                value = animatedPointCount.value.toString(),
                unit = stringResource(R.string.unit_count),
                label = stringResource(R.string.stats_label_points),
                modifier = Modifier.weight(1f)
            )
            // Altitude is always shown in metres with two decimals, with no switch to kilometres.
            StatItem(
                value = String.format("%.2f", animatedMaxAltitude.value),
                unit = stringResource(R.string.unit_meter),
                label = stringResource(R.string.stats_label_max_altitude),
                modifier = Modifier.weight(1f)
            )
        }
    }
}

// 距离达到 1000 米时以公里为单位
@Composable
fun getDistanceUnit(distance: Double): String {
    // It is marked @Composable only because stringResource must run inside a composition. The
    // exact 1000 boundary returns kilometres, which matches the >= test used for the distance
    // text.
    return if (distance >= 1000) {
        stringResource(R.string.unit_km)
    } else {
        stringResource(R.string.unit_meter)
    }
}
