/*
 * Lays out city names as a weighted word cloud inside a BoxWithConstraints and draws them on a
 * Compose Canvas. On invocation, the box's maximum size is converted to pixels, and cities are
 * sorted by descending weight. Each city then gets a font size, weight and colour, and is measured
 * with the TextMeasurer. Placement walks that sorted list: the heaviest name goes left of centre,
 * and each later name spirals out from preset anchor points until its padded rectangle fits inside
 * the margins without overlapping earlier ones, with random positions as a fallback. The resulting
 * PlacedCity list is cached by remember and drawn through the platform canvas with an Android
 * Paint.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * Holds precomputed weight statistics; weightRange is only used as the divisor when interpolating
 * font size from minWeight, and a value of zero is special-cased to the maximum size.
 */
class CityCloudViewContent(
    private val density: Density,
    private val cities: List<CityItem>,
    private val maxWeight: Int,
    private val colors: List<Color>,
    private val textMeasurer: TextMeasurer,
    private val weightRange: Int,
    private val maxFontSize: Int,
    private val minFontSize: Int,
    private val minWeight: Int
) {
    @Composable
    operator fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) {
        // maxWidth and maxHeight are Dp constraints, and converting them with the supplied density
        // gives the pixel space in which all rectangles, margins and fixed offsets below are
        // expressed.
        val containerWidth = with(density) { boxWithConstraintsScope.maxWidth.toPx() }
        val containerHeight = with(density) { boxWithConstraintsScope.maxHeight.toPx() }

        // 使用 remember 来缓存结果，仅在 cities 或容器尺寸变化时重新计算
        val placedCities =
            remember(cities, containerWidth, containerHeight) {
                // The heaviest names are placed first, so they claim the central anchor points,
                // and ties keep their input order because the sort is stable.
                val sortedCities = cities.sortedByDescending { it.weight } // 按权重降序排列
                val placed = mutableListOf<PlacedCity>()
                val centerX = containerWidth / 2f
                val centerY = containerHeight / 2f

                // 预处理：计算字体样式和测量城市名称
                val prepared = sortedCities.mapIndexed { index, city ->
                    val weight = city.weight
                    // 权重范围为0时直接使用最大字号
                    val fontSize = (if (weightRange == 0) maxFontSize else
                        ((maxFontSize - minFontSize) *
                                ((weight - minWeight).toFloat() / weightRange)).toInt() + minFontSize).sp
                    // The size above is linear in weight, e.g. min 12, max 32, minWeight 1,
                    // weightRange 9 and weight 5 give 20 × 4/9 = 8.9, truncated to 8, plus 12 = 20
                    // sp. Font weight uses fractions of maxWeight: with maxWeight 10, weights of 8
                    // and up are Bold, 5 to 7 Medium, lower Normal.
                    val fontWeight = when {
                        weight >= maxWeight * 0.8 -> FontWeight.Bold
                        weight >= maxWeight * 0.5 -> FontWeight.Medium
                        else -> FontWeight.Normal
                    }
                    // Colour cycles by position in the sorted list, not the input list; an empty
                    // colors list makes the modulo throw ArithmeticException.
                    val color = colors[index % colors.size]
                    // 测量文本尺寸 - 基于实际显示大小加一定余量
                    val textStyle = TextStyle(
                        color = color,
                        fontSize = fontSize,
                        fontWeight = fontWeight
                    )
                    // 使用基本的TextMeasurer API测量文本
                    val measuredText = textMeasurer.measure(
                        AnnotatedString(city.name),
                        textStyle
                    )
                    // 在测量尺寸上加一定余量
                    val textWidth = measuredText.size.width + 8f
                    // The padded sizes, 8 px wider and 4 px taller than measured, are what every
                    // rectangle and overlap test uses, so they set the minimum gap between names.
                    val textHeight =
                        measuredText.size.height + 4f
                    // Bundles everything the placement and drawing steps need, including the
                    // layout result, whose first-line baseline positions the text when drawn.
                    MeasuredCity(
                        city,
                        textWidth,
                        textHeight,
                        fontSize,
                        textStyle.fontWeight ?: FontWeight.Normal,  // 确保fontWeight不为null
                        colors[index % colors.size],
                        measuredText
                    )
                }

                // 城市定位算法，兼顾中间与两侧空间
                prepared.forEachIndexed { index, measured ->
                    // 特殊处理第一个城市，放在左侧偏中位置
                    if (index == 0) {
                        // 第一个城市放在左侧偏中位置
                        val x = centerX - containerWidth * 0.1f // 左移位置
                        // The first name is centred 10% of the width left of centre, e.g. x = 160
                        // in a 400 px wide box.
                        val y = centerY

                        // 为第一个城市计算矩形
                        val rect = androidx.compose.ui.geometry.Rect(
                            x - measured.width / 2f,
                            y - measured.height / 2f,
                            x + measured.width / 2f,
                            y + measured.height / 2f
                        )
                        // Added without bounds or overlap checks, so a very wide first name can
                        // cross the margins; every later rectangle must still avoid it.
                        placed.add(
                            PlacedCity(
                                measured.city,
                                rect,
                                measured.fontSize,
                                measured.fontWeight,
                                measured.color,
                                measured.measuredText
                            )
                        )
                    } else {
                        // 尝试多个位置，直到找到合适的位置
                        var placedSuccessfully = false
                        // For example, a 400 × 300 box gives 300 / 2 × 0.8 = 120 px, and a spiral
                        // stops once its radius exceeds this.
                        val maxRadius =
                            min(containerWidth, containerHeight) / 2f * 0.8f // 允许的最大半径

                        // 根据城市索引尝试不同的位置模式，优先使用中间，然后两侧
                        val patterns = when (index % 6) {
                            // Because index 0 is handled above, this branch is reached by indices
                            // 6, 12 and so on; alternating left and right orders spread
                            // consecutive names to both sides.
                            0 -> listOf("center") // 中间位置
                            1 -> listOf("left", "center", "right") // 尝试左侧、中间、右侧
                            2 -> listOf("right", "center", "left") // 尝试右侧、中间、左侧
                            3 -> listOf("left", "center") // 尝试左侧、中间
                            4 -> listOf("right", "center") // 尝试右侧、中间
                            else -> listOf("center", "left", "right") // 循环尝试中间、左侧、右侧
                        }

                        // 按模式尝试定位
                        for (pattern in patterns) {
                            // Once a position is found, the remaining patterns are skipped.
                            if (placedSuccessfully) break

                            // 根据模式确定起始位置
                            val startPositions = when (pattern) {
                                "left" -> {
                                    // The left anchor sits at a quarter of the width, with seven
                                    // fixed pixel offsets around it as start points.
                                    val x = containerWidth * 0.25f // 左侧位置
                                    val y = centerY
                                    listOf(
                                        Pair(x, y), // 主位置
                                        Pair(x, y - 40f), // 上方
                                        Pair(x, y + 40f), // 下方
                                        Pair(x - 30f, y), // 更左侧
                                        Pair(x + 30f, y), // 左侧偏右
                                        Pair(x - 20f, y - 30f), // 左上角
                                        Pair(x + 20f, y + 30f)  // 左下角
                                    )
                                }

                                "right" -> {
                                    // Mirrors the left case at three quarters of the width.
                                    val x = containerWidth * 0.75f // 右侧位置
                                    val y = centerY
                                    listOf(
                                        Pair(x, y), // 主位置
                                        Pair(x, y - 40f), // 上方
                                        Pair(x, y + 40f), // 下方
                                        Pair(x - 30f, y), // 右侧偏左
                                        Pair(x + 30f, y), // 更右侧
                                        Pair(x - 20f, y - 30f), // 右上角
                                        Pair(x + 20f, y + 30f)  // 右下角
                                    )
                                }

                                else -> { // center
                                    // The centre offers five start points, 25 px apart.
                                    val x = centerX
                                    val y = centerY
                                    listOf(
                                        Pair(x, y), // 主位置
                                        Pair(x - 25f, y), // 左侧
                                        Pair(x + 25f, y), // 右侧
                                        Pair(x, y - 25f), // 上方
                                        Pair(x, y + 25f)  // 下方
                                    )
                                }
                            }

                            // 尝试每个起始位置
                            for ((baseX, baseY) in startPositions) {
                                // Stops scanning further start points after a successful
                                // placement.
                                if (placedSuccessfully) break

                                // 螺旋输出参数 - 根据位置调整螺旋密度
                                val angleIncrement =
                                    if (pattern == "left" || pattern == "right") 0.8 else 0.8
                                // A larger step makes spirals at the side anchors widen faster per
                                // turn, 12 px against 8 px at the centre.
                                val radiusIncrement =
                                    if (pattern == "left" || pattern == "right") 12f else 8f // 在两侧尝试更大的间距
                                val maxIterations = 100

                                // 螺旋输出放置尝试
                                var angle =
                                    Random.nextDouble() * 2 * Math.PI // 随机起始角度增加多样性
                                // The first test is the start point itself, since the radius is
                                // zero.
                                var radius = 0f
                                var iterations = 0

                                // Each start point gets at most 100 candidate positions, so one
                                // city can be tested at up to 3 × 7 × 100 spots before the random
                                // fallback.
                                while (!placedSuccessfully && radius <= maxRadius && iterations < maxIterations) {
                                    val x = baseX + (cos(angle) * radius).toFloat()
                                    val y = baseY + (sin(angle) * radius).toFloat()

                                    // 计算当前位置的矩形
                                    val rect = androidx.compose.ui.geometry.Rect(
                                        x - measured.width / 2f,
                                        y - measured.height / 2f,
                                        x + measured.width / 2f,
                                        y + measured.height / 2f
                                    )

                                    // 容器边界检查，确保文本不会被截断
                                    val margin = 8f // 与边缘的最小距离
                                    // The rectangle must stay at least 8 px inside every edge of
                                    // the box.
                                    val isWithinContainer = rect.left >= margin &&
                                            rect.right <= (containerWidth - margin) &&
                                            rect.top >= margin &&
                                            rect.bottom <= (containerHeight - margin)

                                    // 检查与已放置城市的重叠情况
                                    val hasOverlap = placed.any {
                                        // Compose's Rect.overlaps uses strict comparisons, so
                                        // rectangles that only share an edge are not treated as
                                        // overlapping.
                                        rect.overlaps(it.rect)
                                    }

                                    // 如果位置有效，添加城市并标记为成功
                                    if (isWithinContainer && !hasOverlap) {
                                        placed.add(
                                            PlacedCity(
                                                measured.city,
                                                rect,
                                                measured.fontSize,
                                                measured.fontWeight,
                                                measured.color,
                                                measured.measuredText
                                            )
                                        )
                                        placedSuccessfully = true
                                    } else {
                                        // 螺旋式增加角度，半径随角度增长
                                        angle += angleIncrement
                                        // The radius is proportional to the absolute angle, random
                                        // start included, forming an Archimedean spiral. Starting
                                        // at angle 0 at the centre, one step gives angle 0.8 and
                                        // radius about 1.0 px, and 100 steps give angle 80 and
                                        // about 102 px. A start near 2π makes the first step
                                        // already about 8 px out.
                                        radius = radiusIncrement * angle.toFloat() / (2 * Math.PI).toFloat()
                                        iterations++
                                    }
                                }
                            }
                        }

                        // 如果螺旋输出尝试失败，确保每个城市都有一个位置
                        if (!placedSuccessfully) {
                            // 随机位置尝试几次，确保每个城市都有放置机会
                            var randomAttempts = 0
                            // Up to 50 random tries; only overlap is tested here, not the margin
                            // rule of the spiral.
                            while (!placedSuccessfully && randomAttempts < 50) { // 最多尝试50次随机放置
                                // Here the rectangle is anchored at its top-left. With a 400 px
                                // box and a 100 px name, the left edge falls in [10, 290), keeping
                                // the right edge within 390.
                                val randomX =
                                    Random.nextFloat() * (containerWidth - measured.width - 20f) + 10f
                                val randomY =
                                    Random.nextFloat() * (containerHeight - measured.height - 20f) + 10f

                                val rect = androidx.compose.ui.geometry.Rect(
                                    randomX,
                                    randomY,
                                    randomX + measured.width,
                                    randomY + measured.height
                                )

                                // 检查是否与现有城市重叠
                                val hasOverlap = placed.any {
                                    rect.overlaps(it.rect)
                                }

                                if (!hasOverlap) {
                                    placed.add(
                                        PlacedCity(
                                            measured.city,
                                            rect,
                                            measured.fontSize,
                                            measured.fontWeight,
                                            measured.color,
                                            measured.measuredText
                                        )
                                    )
                                    placedSuccessfully = true
                                }
                                randomAttempts++
                            }
                        }

                        // 最后手段：如果仍然无法放置，记录日志并跳过
                        if (!placedSuccessfully) {
                            // The city is left out of placed and is therefore never drawn; the
                            // message only goes to standard output.
                            println("CityCloudView: 无法放置城市 '${measured.city.name}'")
                        }
                    }
                }

                // Placement order is also the drawing order below.
                placed
            }

        Canvas(modifier = Modifier.fillMaxSize()) {
            // 绘制已放置的城市
            if (placedCities.isNotEmpty()) {
                // A new Paint is built for each city on every draw pass.
                placedCities.forEach { placed ->
                    // 使用原生Canvas进行绘制，而不是DrawScope.drawText
                    val nativeCanvas = this.drawContext.canvas
                    // 创建并配置Paint对象
                    val textPaint = Paint().apply {
                        color = placed.color.toArgb()
                        // Uses the same density as the measurement, so drawn size matches the
                        // measured one.
                        textSize = with(density) { placed.fontSize.toPx() }
                        isAntiAlias = true
                        // From API 28 a numeric weight such as 500 for Medium can be requested.
                        // Below that, only W600 and heavier map to bold, so Medium and Normal both
                        // render as the default face.
                        typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            Typeface.create(Typeface.DEFAULT, placed.fontWeight.weight, false)
                        } else if (placed.fontWeight >= FontWeight.W600) {
                            Typeface.DEFAULT_BOLD
                        } else {
                            Typeface.DEFAULT
                        }
                    }
                    // 直接使用Android的Paint绘制文字
                    nativeCanvas.nativeCanvas.drawText(
                        placed.city.name,
                        placed.rect.left,
                        placed.rect.top + placed.measuredText.getLineBaseline(0),
                        textPaint
                    )
                }
            }
        }
    }
}
