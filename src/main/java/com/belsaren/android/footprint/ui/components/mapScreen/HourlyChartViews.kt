/*
 * Draws an hourly chart from the distance and altitude arrays. HourlyChartView fixes the current
 * hour once and passes it, with the tooltip selection state, to setInitialHour on first entry.
 * Each time key changes it reruns animateHourlyProgress on dataPointValue1. HourlyChartContent
 * then receives the data, both state holders, density and theme inside a BoxWithConstraints.
 * createSmoothPath joins points with cubic segments that are flat at each point.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalDensity
import theme.currentTheme
import java.util.Calendar

@Composable
fun HourlyChartView(distanceData: FloatArray, altitudeData: FloatArray, modifier: Modifier, key: Any?) {
    val theme = currentTheme()
    val tooltipPointState = remember { mutableStateOf<Int?>(null) }
    val dataPointValue1 = remember { mutableStateOf(0f) }
    val density = LocalDensity.current
    // Remembered, so the hour stays fixed across recompositions even after the clock passes the
    // hour.
    val currentHour = remember { Calendar.getInstance().get(Calendar.HOUR_OF_DAY) }
    LaunchedEffect(Unit) {
        setInitialHour(currentHour, tooltipPointState)
    }
    // Restarts, cancelling the previous run, whenever key changes.
    LaunchedEffect(key) {
        animateHourlyProgress(dataPointValue1)
    }
    BoxWithConstraints(modifier) {
        HourlyChartContent(density, altitudeData, distanceData, dataPointValue1, tooltipPointState, currentHour, theme)
    }
}

fun createSmoothPath(points: ArrayList<Offset>): Path {
    val path = Path()
    // An empty list gives an empty path, and a single point gives only a moveTo.
    if (points.isEmpty()) return path
    path.moveTo(points[0].x, points[0].y)
    for (i in 1 until points.size) {
        val p0 = points[i - 1]
        val p1 = points[i]
        // For p0=(0,10) and p1=(20,30), controlX=10, so the control points are (10,10) and (10,30)
        // and the curve is level at both ends.
        val controlX = (p1.x + p0.x) / 2f
        path.cubicTo(controlX, p0.y, controlX, p1.y, p1.x, p1.y)
    }
    return path
}
