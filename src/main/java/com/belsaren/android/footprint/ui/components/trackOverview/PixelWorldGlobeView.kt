/*
 * Renders an interactive pixel globe: each land cell of worldLandBits is placed once on a unit
 * sphere, and a per-frame loop spins the globe while easing it toward a resting tilt and heading.
 * The spinX and spinY states are shared by the frame loop, the gesture handler and the
 * SatelliteSkyDrawer that paints each frame. isDragging pauses the automatic motion while the user
 * drags. project maps a latitude and longitude through the same pair of rotations, and
 * applyRotationDelta routes a rotation change to either caller-owned or internal state.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import geo.TrackPoint
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun PixelWorldGlobeView(
    points: List<TrackPoint>,
    visitedPoints: List<TrackPoint>,
    photoPoints: List<CityTagItem>,
    startColor: Color,
    visitedColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Outline color
    val lineColor = Color.Gray.copy(alpha = 0.4f)
    // Unit-sphere positions of every land cell of the pixel map
    val globePoints = remember {
        val list = mutableListOf<GlobePoint>()
        val gridW = WORLD_GRID_W
        val gridH = WORLD_GRID_H

        for (y in 0 until gridH) {
            for (x in 0 until gridW) {
                if (x in 0 until gridW && y in 0 until gridH && worldLandBits.get(y * gridW + x)) {
                    // Rows run from +π/2 at the top toward −π/2 and columns from −π toward +π, so
                    // cell (0, 0) is the north-west corner and the middle column is longitude 0.
                    val lat = (Math.PI / 2.0).toFloat() - (y.toFloat() / gridH) * Math.PI.toFloat()
                    val lon = (x.toFloat() / gridW) * 2f * Math.PI.toFloat() - Math.PI.toFloat()

                    val cosPhi = cos(lat).toFloat()
                    val sinPhi = sin(lat).toFloat()
                    val cosTheta = cos(lon).toFloat()
                    val sinTheta = sin(lon).toFloat()

                    val r = 1f
                    // This uses the same axes as project: latitude 0, longitude 0 lands at (0, 0,
                    // 1), facing the viewer before rotation, and the north pole at (0, 1, 0).
                    val xPos = r * sinTheta * cosPhi
                    val yPos = r * sinPhi
                    val zPos = r * cosTheta * cosPhi

                    list.add(
                        GlobePoint(
                            xPos,
                            yPos,
                            zPos,
                            x,
                            y
                        )
                    )
                }
            }
        }
        list
    }

    LaunchedEffect(points, visitedPoints) {
        // Reruns whenever either track list changes, passing the precomputed globe points to
        // markVisitedPoints.
        markVisitedPoints(points, visitedPoints, globePoints)
    }

    // Rotation around the X axis
    val spinX = remember { mutableFloatStateOf(0.26f) }
    // Rotation around the Y axis
    val spinY = remember { mutableFloatStateOf(105f * (Math.PI / 180f).toFloat()) }
    // Last touch position and drag state
    val touchX = remember { mutableFloatStateOf(0f) }
    // touchX and touchY are only handed to the gesture handler as its velocity states.
    val touchY = remember { mutableFloatStateOf(0f) }
    // While true, the frame loop neither spins nor eases, so only the gesture handler moves the
    // globe.
    var isDragging = remember { mutableStateOf(false) }

    // Smoothed label positions and alphas, concurrent because they are shared with the draw pass
    val smoothedScreenOffsets = remember { ConcurrentHashMap<String, Float>() }
    val smoothedAlphas = remember { ConcurrentHashMap<String, Boolean>() }
    // Incremented once per frame, dragging or not, and given to the drawer as a state object.
    val frameCount = remember { mutableIntStateOf(0) }
    val startTimeMs = remember { mutableLongStateOf(System.currentTimeMillis()) }

    // Time of the previous frame
    val lastFrameTime = remember { mutableLongStateOf(0L) }

    // Frame loop for the automatic rotation
    LaunchedEffect(Unit) {
        while (true) {
            withFrameMillis { now ->
                val deltaMs = if (lastFrameTime.longValue == 0L) 16L else now - lastFrameTime.longValue
                lastFrameTime.longValue = now
                // Cap the delta so a long pause does not cause a jump
                val effectiveDelta = deltaMs.coerceAtMost(100L)

                if (!isDragging.value) {
                    // The globe spins 0.0002 rad per ms, or 0.0032 rad per 16 ms frame. The easing
                    // below pulls spinY back by 0.003125 times the difference per ms, so the two
                    // balance at a difference of 0.0002 / 0.003125 = 0.064 rad. At rest, the globe
                    // therefore settles about 3.7° past 105° rather than turning continuously.
                    spinY.floatValue += 0.0002f * effectiveDelta

                    val targetSpinY = (105f * Math.PI / 180f).toFloat()
                    val alpha = 0.05f
                    // Scale the easing by the elapsed time
                    val timeScale = effectiveDelta / 16f

                    var diffX = (spinX.floatValue - 0.26f)
                    // Each frame removes alpha times timeScale of the distance to the 0.26 rad
                    // rest tilt, which is 5% per 16 ms frame. For example, spinX = 0.5 gives a
                    // difference of 0.24 and drops to 0.488.
                    spinX.floatValue -= diffX * (alpha * timeScale)

                    var diffY = (spinY.floatValue - targetSpinY)
                    // A single ±2π correction makes differences between π and 3π in size ease the
                    // short way. For example, spinY = target + 2π + 0.1 yields a difference of
                    // 0.1.
                    if (diffY > Math.PI) diffY -= (2 * Math.PI).toFloat()
                    if (diffY < -Math.PI) diffY += (2 * Math.PI).toFloat()
                    spinY.floatValue -= diffY * (alpha * timeScale)
                }

                frameCount.intValue++
            }
        }
    }

    val textPaint = remember {
        Paint().apply {
            isAntiAlias = true
            textSize = 24f
            typeface = Typeface.DEFAULT_BOLD
        }
    }
    // Drag gesture handling
    val dragModifier = modifier
        .fillMaxSize()
        .pointerInput(Unit) {
            // The handler receives the same spinX and spinY state objects that the frame loop
            // eases, plus isDragging, which pauses that loop.
            detectGlobeGestures(
                enableVerticalRotation = true,
                onGlobeTap = onClick,
                isInteracting = isDragging,
                velocityX = touchX,
                velocityY = touchY,
                rotationYAngle = null,
                onRotationYChanged = {},
                internalRotationY = spinY,
                rotationX = spinX
            )
        }

    // Keying on spinY.floatValue reads the heading during composition. The composable therefore
    // recomposes and builds a new SatelliteSkyDrawer whenever spinY changes, which is nearly every
    // frame. spinX, lastFrameTime and frameCount are passed as state objects rather than values.
    val drawerLogic = remember(spinY.floatValue, globePoints, photoPoints, smoothedScreenOffsets, smoothedAlphas, textPaint, lineColor, startColor) {
        SatelliteSkyDrawer(
            spinY.floatValue,
            globePoints,
            photoPoints,
            smoothedScreenOffsets,
            lastFrameTime,
            spinX,
            lineColor,
            startColor,
            frameCount,
            smoothedAlphas,
            textPaint
        )
    }

    // Each draw pass is delegated to the current drawer.
    Canvas(dragModifier) { drawerLogic(this) }
}

// Projects a latitude/longitude onto the globe rotated by rotY around the Y axis and then by rotX around the X axis
fun project(rotY: Float, rotX: MutableFloatState, latDegrees: Double, lonDegrees: Double, radius: Float): ProjectedPoint {
    // Degrees become radians as deg / 180 · π, and then the same sphere mapping as the globe
    // points is applied.
    val r_lat = (latDegrees / 180f * Math.PI).toFloat()
    val cLat = cos(r_lat)
    val r_lon = (lonDegrees / 180f * Math.PI).toFloat()

    val x = cLat * sin(r_lon) * radius
    val y = sin(r_lat) * radius
    val z = cLat * cos(r_lon) * radius

    val cosRX = cos(rotX.floatValue)
    val sinRX = sin(rotX.floatValue)
    val cosRY = cos(rotY)
    val sinRY = sin(rotY)

    // The point is rotated around Y by rotY, then around X by rotX, and z2 is its depth toward the
    // viewer. With lat = lon = 0, both angles 0 and radius 1, the point stays at (0, 0, 1), so z2
    // = 1.
    val z1 = z * cosRY + x * sinRY
    val z2 = z1 * cosRX + y * sinRX
    val x2 = x * cosRY - z * sinRY
    val y2 = y * cosRX - z1 * sinRX

    // Only points with positive depth, on the near hemisphere, are flagged as visible.
    return ProjectedPoint(x2, z2 > 0, y2, z2)
}

/**
 * Applies a rotation delta either to an externally controlled value (reported through the callback)
 * or to the internal state.
 */
fun applyRotationDelta(spinX: Float?, onSpinXChange: ((Float) -> Unit)?, internalSpinX: MutableFloatState, deltaY: Float) {
    // A non-null spinX means the caller owns the value: spinX + deltaY is only reported and
    // internalSpinX is left unchanged, so with no callback this branch does nothing. Otherwise the
    // internal state is updated first and its new value reported.
    if (spinX != null) {
        onSpinXChange?.invoke(spinX + deltaY)
    } else {
        internalSpinX.floatValue += deltaY
        onSpinXChange?.invoke(internalSpinX.floatValue)
    }
}
