/*
 * Shows a bitmap as the card background and floats a bordered 3D trajectory view over it, with
 * position, scale, angle and gesture flags all held in MutableState objects passed in by the
 * caller. onSizeChanged keeps containerSize and overlaySize current, and the overlay sits centred
 * near the bottom until offsetX and offsetY are first set. One pointer-input loop sorts each
 * gesture: a press held past the long-press timeout then drags the overlay within padded bounds, a
 * plain one-finger drag changes yaw and pitch, and two fingers change userScale. borderAlpha fades
 * in a dashed border and a label chip.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import theme.ThemeConfig
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlin.math.max
import kotlin.math.roundToInt

// 地图+海拔动画卡片内容
/**
 * 位图背景上叠加 3D 轨迹浮层。
 * - 长按后拖动可调整浮层位置；未长按时单指拖动旋转视角。
 * - 双指缩放浮层（0.6x ~ 2.5x）。
 */
internal class MapWithElevationCardContent(
    private val containerSize: MutableState<IntSize>,
    private val bitmap: Bitmap,
    private val density: Density,
    private val totalScale: Float,
    private val haptic: HapticFeedback,
    private val borderAlpha: State<Float>,
    private val isDarkTheme: Boolean,
    private val overlaySize: MutableState<IntSize>,
    private val offsetX: MutableState<Float?>,
    private val offsetY: MutableState<Float?>,
    private val isDragging: MutableState<Boolean>,
    private val isPinching: MutableState<Boolean>,
    private val userScale: MutableState<Float>,
    private val yawDeg: MutableState<Float>,
    private val pitchDeg: MutableState<Float>,
    private val points: List<StepDataRealmModel>,
    private val stayPoints: List<StayPoint>,
) {
    /**
     * The overlay position is worked out again on every composition from the shared states, so any
     * write to offsetX, offsetY or the size states moves the overlay at the next recomposition.
     */
    @Composable
        fun ColumnScope.Content() {
    
            // The outer box reports its size to containerSize and clips to its bounds, so any part
            // of the overlay dragged past the edges (the drag bounds allow this) is cut off rather
            // than drawn over neighbouring content.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clipToBounds()
                    .onSizeChanged { containerSize.value = it },
                contentAlignment = Alignment.TopStart
            ) {
                // 位图作为整卡背景展示
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
    
                // 初始位置：水平居中、底部留边距；已拖动过则使用保存的偏移
                val overlayMarginPx = with(density) { 10.dp.toPx() }
                // Until both widths are known, as on the first composition, x is 0; a 1000 px
                // container and a 550 px overlay give (1000 - 550) / 2 = 225, and an overlay wider
                // than the container is pinned to 0 instead of going negative.
                var initX =
                    if (containerSize.value.width > 0 && overlaySize.value.width > 0) {
                        val x =
                            (containerSize.value.width - overlaySize.value.width) / 2f
                        if (x < 0f) 0f else x
                    } else 0f
                // Likewise y puts the overlay's bottom one margin above the container's bottom:
                // height 800, overlay 412 and a 20 px margin (10 dp at density 2) give 368; with
                // unknown sizes it falls back to the margin itself.
                var initY =
                    if (containerSize.value.height > 0 && overlaySize.value.height > 0) {
                        val y = containerSize.value.height - overlaySize.value.height - overlayMarginPx
                        if (y < 0f) 0f else y
                    } else {
                        overlayMarginPx
                    }
    
                // Once the first long-press drag saves an offset, it replaces the computed
                // default, so the overlay stays where the user left it even when sizes change.
                initX = offsetX.value ?: initX
                initY = offsetY.value ?: initY
                val layoutOffsetX = initX
                val layoutOffsetY = initY
                // pointerInput is keyed on Unit, so its coroutine starts once and keeps the values
                // captured then; these wrappers let it read the current layout offset while
                // offsetX or offsetY is still null.
                val layoutOffsetXState = rememberUpdatedState(layoutOffsetX)
                val layoutOffsetYState = rememberUpdatedState(layoutOffsetY)
    
                // Order matters: offset places the box, width and ratio size it, and scale only
                // enlarges the drawing, so onSizeChanged reports the unscaled size; the border is
                // drawn before padding, so it frames the 6 dp inset around the trajectory view.
                val overlayModifier = Modifier
                    .offset {
                        IntOffset(
                            layoutOffsetX.roundToInt(),
                            layoutOffsetY.roundToInt()
                        )
                    }
                    .fillMaxWidth(0.55f)
                    .aspectRatio(4f / 3f)
                    .scale(totalScale)
                    .onSizeChanged { sz -> overlaySize.value = sz }
                    .pointerInput(Unit) {
                        // Touch slop doubles as the distance a finger may wander before the press
                        // stops counting as a long press.
                        val longPressSlop = viewConfiguration.touchSlop
                        val lpTimeoutMs = viewConfiguration.longPressTimeoutMillis
                        // Each gesture runs from the first down until no pointer is pressed;
                        // requireUnconsumed = false lets it start even if a child already consumed
                        // the down.
                        awaitEachGesture {
                            val down = awaitFirstDown(requireUnconsumed = false)
                            val pid = down.id
                            val downPos = down.position
                            var longPressTriggered = false
                            // 超时前抬起或移动超过阈值则不算长按；超时即进入拖动模式
                            try {
                                // Wait up to the long-press timeout; lifting the tracked pointer,
                                // losing it from the event, or moving it beyond the slop ends the
                                // wait early and leaves longPressTriggered false, so the rest of
                                // the gesture rotates the view.
                                withTimeout(lpTimeoutMs) {
                                    while (true) {
                                        val evt = awaitPointerEvent()
                                        val ptr =
                                            evt.changes.firstOrNull { it.id == pid }
                                                ?: break
                                        if (!ptr.pressed) break
                                        val moveDist =
                                            (ptr.position - downPos).getDistance()
                                        if (moveDist > longPressSlop) {
                                            break
                                        }
                                    }
                                }
                            } catch (_: PointerEventTimeoutCancellationException) {
                                isDragging.value = true
                                longPressTriggered = true
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            }
                            // Start from the event already received so that movement in it is
                            // handled before waiting for the next one; if the finger was lifted
                            // during the wait, nothing is pressed and the loop exits at once.
                            var event = currentEvent
                            while (true) {
                                val pressed = event.changes.filter { it.pressed }
                                if (pressed.isEmpty()) break
                                // A second finger turns the gesture into a pinch measured on the
                                // first two pressed pointers and clears move mode for the rest of
                                // the gesture, so going back to one finger rotates instead of
                                // moving.
                                if (pressed.size >= 2) {
                                    isPinching.value = true
                                    isDragging.value = false
                                    val c0 = pressed[0]
                                    val c1 = pressed[1]
                                    val prevDist =
                                        (c0.previousPosition - c1.previousPosition).getDistance()
                                    val currDist = (c0.position - c1.position).getDistance()
                                    // Fingers at the same spot give a zero previous distance,
                                    // which is skipped to avoid dividing by zero. Fingers 100 px
                                    // apart that are now 120 px apart give factor 1.2, so scale
                                    // 1.0 becomes 1.2; the result stays within 0.6 to 2.5.
                                    if (prevDist > 0f) {
                                        val factor = currDist / prevDist
                                        userScale.value = (userScale.value * factor).coerceIn(
                                            0.6f,
                                            2.5f
                                        )
                                    }
                                    pressed.forEach { it.consume() }
                                    longPressTriggered = false
                                } else if (pressed.size == 1) {
                                    val p = pressed[0]
                                    val delta = p.position - p.previousPosition
                                    // In move mode the overlay may go partly off the card by an
                                    // overhang of 60% of its user-scaled size, but never less than
                                    // 60 dp. At density 2, with a 550 x 412 overlay, scale 1 and a
                                    // card 1000 px wide, overX = max(330, 120) = 330, so x runs
                                    // from -330 to 1000 - 550 + 330 = 780.
                                    if (longPressTriggered) {
                                        val scaledW =
                                            overlaySize.value.width * userScale.value
                                        val scaledH =
                                            overlaySize.value.height * userScale.value
                                        val baseOver =
                                            with(density) { 60.dp.toPx() }
                                        val overX =
                                            max(
                                                scaledW * 0.6f,
                                                baseOver
                                            )
                                        val overY =
                                            max(
                                                scaledH * 0.6f,
                                                baseOver
                                            )
                                        val minX = -overX
                                        // coerceAtLeast keeps maxX from falling below minX,
                                        // because coerceIn throws on an empty range when the
                                        // overlay is far wider than the card.
                                        val maxX =
                                            (containerSize.value.width - overlaySize.value.width + overX).coerceAtLeast(
                                                minX
                                            )
                                        val minY = -overY
                                        val maxY =
                                            (containerSize.value.height - overlaySize.value.height + overY).coerceAtLeast(
                                                minY
                                            )
                                        // Before the first move the offsets are null, so the step
                                        // starts from the layout position the overlay currently
                                        // shows.
                                        val currentX = offsetX.value ?: layoutOffsetXState.value
                                        val nextX = (currentX + delta.x).coerceIn(
                                            minX,
                                            maxX
                                        )
                                        val currentY = offsetY.value ?: layoutOffsetYState.value
                                        val nextY = (currentY + delta.y).coerceIn(
                                            minY,
                                            maxY
                                        )
                                        // Writing the saved offsets makes the next composition
                                        // place the overlay here and keeps that position for later
                                        // gestures.
                                        offsetX.value = nextX
                                        offsetY.value = nextY
                                        p.consume()
                                    } else {
                                        // Outside move mode a one-finger drag rotates: 10 px
                                        // sideways turns the yaw by 4.5 degrees with no limit, and
                                        // 10 px down lowers the pitch by 3.5 degrees, held between
                                        // 15 and 75 degrees.
                                        yawDeg.value = yawDeg.value + delta.x * 0.45f
                                        pitchDeg.value = (pitchDeg.value - delta.y * 0.35f).coerceIn(
                                            15f,
                                            75f
                                        )
                                        p.consume()
                                    }
                                }
                                // Fetch the next event; the loop ends only when an event has no
                                // pressed pointer.
                                event = awaitPointerEvent()
                            }
                            // Both flags are cleared once every finger is up, which also switches
                            // the chip label back from the zoom readout.
                            isDragging.value = false
                            isPinching.value = false
                        }
                    }
                    .drawWithContent {
                        drawContent()
                        // Below this alpha neither the fill nor the outline is drawn.
                        if (borderAlpha.value > 0.01f) {
                            val base =
                                if (isDarkTheme) Color.Black.copy(alpha = 0.22f * borderAlpha.value)
                                else Color.White.copy(alpha = 0.25f * borderAlpha.value)
                            // A translucent fill, dark in the dark theme and light otherwise, sits
                            // under the dashed outline, and both scale with borderAlpha; at alpha
                            // 1 the dark fill is 22% opaque.
                            drawRoundRect(base, cornerRadius = CornerRadius(14.dp.toPx()))
                            val line =
                                if (isDarkTheme) Color.White.copy(alpha = 0.85f * borderAlpha.value)
                                else Color(0xFF0F172A).copy(alpha = 0.85f * borderAlpha.value)
                            // The outline is a 1.8 dp stroke dashed 20 px on and 12 px off, with
                            // the same 14 dp corners as the fill.
                            drawRoundRect(
                                color = line,
                                cornerRadius = CornerRadius(14.dp.toPx()),
                                style = Stroke(
                                    width = 1.8f.dp.toPx(),
                                    pathEffect = PathEffect.dashPathEffect(
                                        floatArrayOf(
                                            20f,
                                            12f
                                        )
                                    )
                                )
                            )
                        }
                    }
                    .padding(6.dp)
    
                // The overlay box holds the trajectory view, which gets the pitch and yaw that the
                // one-finger drag updates, with the label chip on top of it.
                Box(modifier = overlayModifier, contentAlignment = Alignment.TopStart) {
                    // 3D 轨迹视图
                    Trajectory3DVisualView(
                        rawPoints = points,
                        stayPoints = stayPoints,
                        gesturesEnabled = false,
                        externalPitchDeg = pitchDeg.value,
                        externalYawDeg = yawDeg.value,
                        themeConfig = if (isDarkTheme) ThemeConfig.DARK else ThemeConfig.LIGHT,
                        boxModifier = Modifier.fillMaxSize()
                    )
                    // The chip needs a higher alpha than the border, so it shows up slightly later
                    // while the border fades in.
                    if (borderAlpha.value > 0.05f) {
                        val chipColor =
                            if (isDarkTheme) Color.Black.copy(alpha = 0.75f * borderAlpha.value)
                            else Color(0xFF1E293B).copy(alpha = 0.80f * borderAlpha.value)
                        // The chip is centred at the top and pulled up 14 dp toward the overlay's
                        // upper edge.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .offset(y = (-14).dp)
                                .clip(RoundedCornerShape(8.dp))
                                .background(chipColor)
                                .padding(horizontal = 8.dp, vertical = 2.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            // While pinching, the chip shows userScale as a whole percentage, so
                            // 1.2 shows 120%; otherwise it shows the drag hint.
                            val label = when {
                                isPinching.value -> "缩放: ${(userScale.value * 100).roundToInt()}%"
                                else -> "拖动调整位置"
                            }
                            Text(
                                text = label,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Medium,
                                color = Color.White.copy(alpha = borderAlpha.value)
                            )
                        }
                    }
                }
            }
        }
    }
