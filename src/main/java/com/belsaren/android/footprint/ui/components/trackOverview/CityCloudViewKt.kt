/*
 * Draws a word cloud of city names on a canvas that fills the modifier's bounds. Each name's font
 * size is scaled linearly between minFontSize and maxFontSize by its weight, relative to the
 * lowest and highest weights in the list. Each label is centred on a random point that is kept for
 * a given city list and box size. An infinite reversing transition makes each label drift around
 * that point at its own speed and phase. A filled rectangle is drawn behind every label, and it
 * turns white when the label's box would cross the canvas edge.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun CityCloudView(
    cities: List<CityItem>,
    modifier: Modifier,
    maxFontSize: Int,
    minFontSize: Int
) {
    // An empty list returns before any state is remembered, so nothing is composed or drawn.
    if (cities.isEmpty()) return

    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current


    // 定义颜色数组
    val availableColors = listOf(Color(0xFFD92D34))

    // 计算字体大小范围
    val maxWeight = cities.maxOfOrNull { it.weight } ?: 1
    val minWeight = cities.minOfOrNull { it.weight } ?: 1
    // When every weight is equal the range would be 0, so it is raised to 1; every label then gets
    // minFontSize instead of dividing by zero.
    val fontSizeRange = (maxWeight - minWeight).coerceAtLeast(1)

    // BoxWithConstraints 可以让我们获取父布局的最大宽度
    BoxWithConstraints(modifier = modifier) {
        // 使用动画效果
        val infiniteTransition = rememberInfiniteTransition()
        // The phase runs linearly from 0 to 1 over 3000 ms and then back down. Reading it inside
        // the Canvas block redraws every frame.
        val animationPhase by infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(3000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse
            )
        )

        // maxWidth 和 maxHeight 是 Dp 类型，我们需要转换成像素(px)
        val maxWidthPx = with(density) { maxWidth.toPx() }
        val maxHeightPx = with(density) { maxHeight.toPx() }
        // The positions are keyed on the list and the pixel size, so animation frames reuse the
        // same points. New points are drawn only when the cities or the constraints change. Each
        // point lies in [0, width) by [0, height) and is used as the label's centre.
        val basePositions = remember(cities, maxWidthPx, maxHeightPx) {
            cities.map { Random.nextFloat() * maxWidthPx to Random.nextFloat() * maxHeightPx }
        }

        // The edge test below uses the canvas size, while the base points come from the box
        // constraints.
        Canvas(modifier = Modifier.fillMaxSize()) {
            cities.forEachIndexed { index, city ->
                val fontSize = minFontSize + (city.weight - minWeight) / fontSizeRange.toFloat() * (maxFontSize - minFontSize)

                // 创建文字样式
                val textStyle = TextStyle(
                    fontSize = fontSize.sp,
                    color = Color.Black.copy(alpha = 0.75f)
                )
                // Measuring happens on every redraw. The measured pixel size is used to centre the
                // label, pad the rectangle and test the edges.
                val textLayoutResult = textMeasurer.measure(city.name, textStyle)

                // 结合屏幕尺寸计算随机位置
                val cityX = basePositions[index].first
                val cityY = basePositions[index].second

                // Float.hashCode can be negative, so a negative remainder is shifted back into [0,
                // size). With one colour the index is 0.
                val colorIndex = (cityX.hashCode() % availableColors.size).let { if (it < 0) it + availableColors.size else it }
                var textColor = availableColors[colorIndex]

                // This colour fills the rectangle behind the label, not the text, which keeps the
                // style's black at 0.75 alpha. Half-width and half-height use integer division.
                if (cityX < textLayoutResult.size.width / 2 || cityX > this.size.width - textLayoutResult.size.width / 2 ||
                    cityY < textLayoutResult.size.height / 2 || cityY > this.size.height - textLayoutResult.size.height / 2
                ) {
                    textColor = Color.White
                }

                // Speeds cycle through 0.2, 0.4, 0.6, 0.8 and 1.0 every five labels; for example,
                // index 7 gives 7 % 5 = 2, so 0.6.
                val animationSpeed = (index % 5 + 1) * 0.2f
                val phaseOffset = index * 0.5f
                // The result lies in [-1, 1]. The 0.5-radian step per index keeps neighbouring
                // labels out of step.
                val animationValue = sin(animationPhase * animationSpeed * Math.PI * 2 + phaseOffset)

                // The offset is always 5 px from the base point, and the angle swings within
                // ±speed*5 radians. The label therefore moves along an arc of a 5 px circle.
                val animationOffsetX = cos(animationValue * animationSpeed * 5f) * 5f
                val animationOffsetY = sin(animationValue * animationSpeed * 5f) * 5f
                val currentX = cityX + animationOffsetX.toFloat()
                val currentY = cityY + animationOffsetY.toFloat()

                // Subtracting half the measured size makes the text's top-left put its centre on
                // the animated point.
                val offsetX = currentX - textLayoutResult.size.width / 2
                val offsetY = currentY - textLayoutResult.size.height / 2

                // The rectangle adds 4 px on each side and 2 px above and below the text. It is
                // drawn first so the text lands on top.
                drawRect(
                    color = textColor,
                    topLeft = Offset(currentX - textLayoutResult.size.width / 2 - 4, currentY - textLayoutResult.size.height / 2 - 2),
                    size = Size(textLayoutResult.size.width.toFloat() + 8, textLayoutResult.size.height.toFloat() + 4)
                )

                drawText(
                    textMeasurer = textMeasurer,
                    text = city.name,
                    style = textStyle,
                    topLeft = Offset(offsetX, offsetY)
                )
            }
        }
    }
}
