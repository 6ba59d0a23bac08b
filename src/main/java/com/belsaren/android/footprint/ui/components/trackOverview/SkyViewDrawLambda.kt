/*
 * Draws an animated night sky onto a DrawScope: a rotating field of twinkling stars that leaves a
 * disc around the globe empty, followed by meteors, fireballs and a plane taken from a shared list
 * of flying effects. Only the star field is rotated about the globe centre; the effects are drawn
 * afterwards, outside the rotation, in plain screen coordinates. Rotation, twinkle and each
 * effect's progress arrive as State and are read here at draw time, so the caller can animate them
 * without rebuilding the inputs.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.dp
import kotlin.math.min
import kotlin.math.sqrt

/**
 * 基于屏幕比例绘制星图，并包含逻辑避让 3D 地球区域
 */
internal fun DrawScope.drawStarMap(
    particles: SnapshotStateList<FlyingEffect>,
    rotation: State<Float>,
    points: List<StarData>,
    twinkleAlpha: State<Float>
) {
    val width = size.width
    val height = size.height

    // Nothing is drawn until the area has a positive size, since with zero size every position
    // below would collapse onto one point.
    if (width <= 0f || height <= 0f) return

    // Star ratios are scaled by the diagonal rather than the width or height, so the field still
    // covers the corners at any rotation angle; a 1000×2000 area gives a diagonal of about 2236.
    val diagonal = sqrt(height * height + width * width)

    // 地球中心固定在屏幕中心
    val earthRadius = min(width, height) / 2f * 0.85f
    val centerX = width / 2f
    // The centre sits halfway up the area above a 108dp strip at the bottom, not at the true
    // middle, and the plane later flies along this same line.
    val centerY = (height - 108.dp.toPx()) / 2f

    // 应用旋转
    rotate(degrees = rotation.value, pivot = Offset(centerX, centerY)) {
        // 绘制背景星点
        points.forEach { star ->
            val x = (star.xRatio - 0.5f) * diagonal + centerX
            // A star at ratios 0.5, 0.5 lands exactly on the centre, while ratio 0.7 lands about
            // 0.2 × 2236 ≈ 447px away.
            val y = (star.yRatio - 0.5f) * diagonal + centerY
            val dx = x - centerX
            val dy = y - centerY
            // Stars inside the globe radius are skipped; with width 1000 the radius is 425, so the
            // 447px star is drawn and the centre one is not.
            if (sqrt(dy * dy + dx * dx) > earthRadius) {
                // 使用 twinkleAlpha 实现闪烁呼吸感
                drawCircle(
                    color = Color.White.copy(alpha = twinkleAlpha.value * 0.8f),
                    radius = star.sizePx / 2f,
                    center = Offset(x, y)
                )
            }
        }
    }

    // 绘制流星
    particles.forEach { effect ->
        val progress = effect.progress.value
        val startX = effect.startXRatio * width
        val startY = effect.startYRatio * height
        when (effect.type) {
            EffectType.METEOR -> {
                // The head moves down and to the left, reaching 200px along each axis at full
                // progress.
                val travel = 200f * progress
                val headX = startX - travel
                val headY = startY + travel
                // 开头和结尾淡入淡出
                val alpha = when {
                    // Alpha ramps over the first and last fifth of the flight, so progress 0.1 and
                    // 0.9 both give 0.5.
                    progress < 0.2f -> progress / 0.2f
                    progress > 0.8f -> (1f - progress) / 0.2f
                    else -> 1f
                }
                // The tail trails 40px up and to the right of the head, and the gradient runs from
                // transparent at the tail to opaque at the head.
                val tailX = headX + 40f
                val tailY = headY - 40f
                drawLine(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0f),
                            Color.White.copy(alpha = alpha)
                        ),
                        start = Offset(tailX, tailY),
                        end = Offset(headX, headY)
                    ),
                    start = Offset(tailX, tailY),
                    end = Offset(headX, headY),
                    strokeWidth = 2.dp.toPx()
                )
            }

            EffectType.FIREBALL -> {
                // Same path as the meteor but farther, with a tail twice as long, a
                // red-orange-white gradient and double the stroke width.
                val travel = 350f * progress
                val headX = startX - travel
                val headY = startY + travel
                val alpha = when {
                    progress < 0.2f -> progress / 0.2f
                    progress > 0.8f -> (1f - progress) / 0.2f
                    else -> 1f
                }
                val tailX = headX + 80f
                val tailY = headY - 80f
                drawLine(
                    brush = Brush.linearGradient(
                        colors = listOf(
                            Color.Red.copy(alpha = 0f),
                            Color(0xFFFF9800).copy(alpha = alpha * 0.8f),
                            Color.White.copy(alpha = alpha)
                        ),
                        start = Offset(tailX, tailY),
                        end = Offset(headX, headY)
                    ),
                    start = Offset(tailX, tailY),
                    end = Offset(headX, headY),
                    strokeWidth = 4.dp.toPx()
                )
            }

            EffectType.PLANE -> {
                // 沿地球水平直径从右向左划过
                val arcRadius = min(width, height) / 2f * 0.85f
                // The plane crosses the globe's horizontal diameter from right to left, inset 20px
                // at each end: width 1000 gives 905 to 95, and progress 0.5 puts it at 500.
                val fromX = centerX + arcRadius - 20f
                val toX = centerX - arcRadius + 20f
                val x = (toX - fromX) * progress + fromX
                val alpha = when {
                    // It fades over the first and last tenth of the flight, a shorter ramp than
                    // the meteors use.
                    progress < 0.1f -> progress / 0.1f
                    progress > 0.9f -> (1f - progress) / 0.1f
                    else -> 1f
                }
                val tailLength = 80.dp.toPx()
                // The tail extends 80dp to the right, behind the plane, and fades to transparent
                // at its far end.
                val tailX = x + tailLength
                drawLine(
                    brush = Brush.horizontalGradient(
                        colors = listOf(
                            Color.White.copy(alpha = 0f),
                            Color.White.copy(alpha = alpha * 0.5f)
                        ),
                        startX = tailX,
                        endX = x
                    ),
                    start = Offset(tailX, centerY),
                    end = Offset(x, centerY),
                    strokeWidth = 2.dp.toPx()
                )

                // 星形头部
                val path = Path().apply {
                    // A closed outline around the current x, about 32px wide and 30px tall,
                    // centred on centerY.
                    moveTo(x - 15f, centerY)
                    cubicTo(x - 12f, centerY - 2f, x - 8f, centerY - 3f, x - 5f, centerY - 3f)
                    lineTo(x, centerY - 15f)
                    lineTo(x + 4f, centerY - 3f)
                    lineTo(x + 12f, centerY - 2f)
                    lineTo(x + 15f, centerY - 6f)
                    lineTo(x + 17f, centerY)
                    lineTo(x + 15f, centerY + 6f)
                    lineTo(x + 12f, centerY + 2f)
                    lineTo(x + 4f, centerY + 3f)
                    lineTo(x, centerY + 15f)
                    lineTo(x - 5f, centerY + 3f)
                    lineTo(x - 12f, centerY + 2f)
                    close()
                }
                drawPath(
                    path = path,
                    color = Color.White.copy(alpha = alpha * 0.9f)
                )
            }
        }
    }
}
