/*
 * Turns one press-to-release sequence into globe rotation. A press counts only near the globe's
 * circle. Each move divides the pixel delta by the globe radius, applies the result at once and
 * stores half of that step as velocity for the animation loop's inertia. isInteracting stays true
 * for the whole drag so the loop stops auto-spinning, and a release with no more than 10px of
 * travel is treated as a tap.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * 拖拽手势处理。
 * 检测手指是否命中球体，记录拖拽的 x/y 位移增量，
 * 转换为角度后累积到 internalRotationY 与 rotationX，
 * 同时记录速度用于松手后的惯性滑动。
 *
 * @param enableVerticalRotation true 时允许垂直拖拽旋转，false 时仅水平旋转
 */
internal suspend fun AwaitPointerEventScope.handleGlobeGesture(
    enableVerticalRotation: Boolean,
    onGlobeTap: (() -> Unit)?,
    isInteracting: MutableState<Boolean>,
    velocityX: MutableFloatState,
    velocityY: MutableFloatState,
    rotationYAngle: Float?,
    onRotationYChanged: (Float) -> Unit,
    internalRotationY: MutableFloatState,
    rotationX: MutableFloatState
) {
    // requireUnconsumed = false lets the press through even when another handler has already
    // consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    val centerX = (size.width / 2f)
    val centerY = (size.height / 2f)
    // On a 400×300 area the radius is 150 × 0.85 = 127.5, so a press counts up to about 146.6px
    // from the center.
    val globeRadius = (minOf(size.width, size.height) / 2f) * 0.85f

    // 判断手指是否落在球体区域（略宽一点 1.15 容差）
    val dx = down.position.x - centerX
    val dy = down.position.y - centerY
    // Returning here leaves isInteracting and the velocities untouched, so inertia from an earlier
    // drag keeps running.
    if (globeRadius <= 0f || sqrt(dx * dx + dy * dy) > globeRadius * 1.15f) {
        return
    }

    // Zeroing the velocities stops any coasting as soon as the finger lands.
    isInteracting.value = true
    velocityX.floatValue = 0f
    velocityY.floatValue = 0f

    var lastPos = down.position
    // 判定点击 vs 拖拽：相对按下点位移超过 10px 即视为拖拽（不触发点击回调）
    var moved = false
    while (true) {
        val event = awaitPointerEvent()
        // Falls back to the first change when the original pointer is missing from the event.
        val active = event.changes.firstOrNull { it.id == down.id } ?: event.changes.firstOrNull()
        if (active != null && active.pressed) {
            val pos = active.position
            val dragDx = pos.x - lastPos.x
            val dragDy = pos.y - lastPos.y
            // Checks travel from the down position, so slow small steps still add up to a drag.
            if (abs(pos.x - down.position.x) > 10f || abs(pos.y - down.position.y) > 10f) moved = true
            if (globeRadius > 1f && (dragDx != 0f || dragDy != 0f)) {
                active.consume()
                // 水平旋转：直接施加当前帧增量（跟手）
                val dRotY = -((dragDx / globeRadius))
                applyRotationDelta(rotationYAngle, onRotationYChanged, internalRotationY, dRotY)
                // 垂直仰角跟手（仅在允许垂直旋转时）
                if (enableVerticalRotation) {
                    val dRotX = (dragDy / globeRadius)
                    // Uses the same ±1.4 clamp as the animation loop's inertia.
                    rotationX.floatValue = (rotationX.floatValue + dRotX).coerceIn(-1.4f, 1.4f)
                    // 松手后垂直也带一点惯性速度
                    velocityX.floatValue = (dRotX / 2f)
                }
                // 松手后水平惯性速度按当前帧移动的一半
                velocityY.floatValue = (dRotY / 2f)
            }
            lastPos = pos
        }
        // Ends only when no pointer is pressed, so a second finger keeps the gesture alive.
        if (event.changes.none { it.pressed }) break
    }
    // 未拖拽时触发点击回调
    if (!moved) onGlobeTap?.invoke()
    isInteracting.value = false
}
