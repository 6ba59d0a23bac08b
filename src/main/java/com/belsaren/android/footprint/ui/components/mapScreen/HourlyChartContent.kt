/*
 * Draws a 24-hour chart on a Canvas with two vertical scales: distance is scaled from zero on the
 * left, and altitude is scaled between padded limits on the right. Both curves share the same x
 * mapping, where hour h sits at paddingLeft + h * chartWidthValue / 23, so both data arrays must
 * hold at least 24 entries. Ranges and tick labels are remembered per data array. The tooltip
 * anchor is derived from the selection and the animation progress. Taps and drags write a rounded,
 * clamped hour into selectedHour. The Canvas then draws the dashed marker and the value dots, and
 * a Column overlay shows that hour's values at the derived anchor. The curves are revealed from
 * left to right by clipping to animationProgress, so they stay hidden until that state rises
 * towards 1.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.annotation.SuppressLint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.roundedBackground
import kotlin.math.roundToInt
import theme.AppTheme

/**
 * 每小时数据图表内容组件 - 使用Canvas绘制完整的图表
 *
 * 功能特性：
 * 1. X轴：24小时时间轴，从00:00到23:00
 * 2. 左侧Y轴：距离数据（米），范围0-最大值
 * 3. 右侧Y轴：海拔高度（米），范围最小值-最大值
 * 4. 双曲线显示：距离曲线（蓝色）和海拔曲线（绿色）
 * 5. 交互功能：点击、拖动显示具体时间和数值
 * 6. 动画效果：图表渐现动画
 *
 * 视觉设计：
 * - 坐标轴：带箭头的实线
 * - 曲线：平滑曲线
 * - 交互提示：工具提示框显示详细信息
 */
@SuppressLint("DefaultLocale")
@Composable
internal fun BoxWithConstraintsScope.HourlyChartContent(
    density: Density,
    altitudeData: FloatArray, // 每小时海拔数据数组
    distanceData: FloatArray, // 每小时距离数据数组
    animationProgress: MutableState<Float>, // 动画进度
    selectedHour: MutableState<Int?>, // 选中的小时（null表示未选中）
    currentHour: Int,
    themeConfig: AppTheme.ThemeConfig
) {
    // 获取容器尺寸
    val width = constraints.maxWidth.toFloat()
    val height = constraints.maxHeight.toFloat()

    // 图表区域定义
    val paddingTop = with(density) { 8.dp.toPx() }      // 顶部内边距
    // The 20dp bottom padding leaves room for the hour labels, which are drawn 4dp above the
    // canvas bottom.
    val paddingBottom = with(density) { 20.dp.toPx() }  // 底部内边距（为X轴标签留空间）
    val paddingLeft = with(density) { 12.dp.toPx() }    // 左侧内边距
    val paddingRight = with(density) { 12.dp.toPx() }   // 右侧内边距
    // The width is divided into 23 steps, so hour 0 lands on the left edge and hour 23 on the
    // right edge. For example, with a width of 230 px each hour is 10 px apart.
    val chartWidthValue = width - paddingLeft - paddingRight  // 图表绘制宽度
    val chartHeight = height - paddingTop - paddingBottom // 图表绘制高度

    // 计算海拔数据范围，忽略0值，留出适当边距
    val altitudeRange = remember(altitudeData) {
        // 找出所有大于0的海拔值
        val nonZeroValues = altitudeData.filter { it > 0f }
        // Zero or negative samples count as missing. If no sample is positive, this gives max 1
        // and min 0, which goes through the wide-range branch below and yields a scale from 0 to
        // 1.3.
        val maxAlt = nonZeroValues.maxOrNull() ?: 1f  // 最大值，如果无数据则为1
        val minAlt = nonZeroValues.minOrNull() ?: 0f  // 最小值，如果无数据则为0

        if (maxAlt > 0) {
            val range = maxAlt - minAlt
            // This branch handles flat data, where the spread is under 10% of the max. For
            // example, with min 480 and max 500 the spread of 20 is under 50, so the scale runs
            // from 336 to 600 (range 264), and the line sits in the upper part of the chart
            // instead of filling its height.
            if (range < maxAlt * 0.1f) {
                // 起伏很小：按数值本身留出边距（下方30%，上方20%）
                val rawMin = minAlt - minAlt * 0.3f
                val scaledMin = if (rawMin < 0f) 0f else rawMin  // min边界不小于0
                val scaledMax = maxAlt + maxAlt * 0.2f
                val scaledRange = scaledMax - scaledMin
                // Keeping the range at 1 or more stops the normalising divisions below from
                // dividing by zero or by a tiny number.
                Triple(scaledMin, scaledMax, if (scaledRange >= 1f) scaledRange else 1f)  // 范围至少为1
            } else {
                // 按数据范围留出边距（下方20%，上方30%）
                val rawMin = minAlt - range * 0.2f
                val scaledMin = if (rawMin < 0f) 0f else rawMin  // min边界不小于0
                val scaledMax = maxAlt + range * 0.3f
                val scaledRange = scaledMax - scaledMin
                Triple(scaledMin, scaledMax, if (scaledRange >= 1f) scaledRange else 1f)  // 范围至少为1
            }
        } else {
            Triple(0f, 1f, 1f)  // 默认范围
        }
    }
    val scaledMinAltitude = altitudeRange.first
    val scaledMaxAltitude = altitudeRange.second
    val scaledAltitudeRange = altitudeRange.third

    // 计算距离数据范围，留出适当边距
    val (maxDistance, distanceRange) = remember(distanceData) {
        // maxOrNull gives null for an empty array, and takeIf turns a max of zero or below into 1,
        // so actualMax is always positive.
        val actualMax = distanceData.maxOrNull()?.takeIf { it > 0 } ?: 1f
        // Because actualMax is already positive, scaledMax always equals it, and both values in
        // the pair are the same top of a scale that starts at zero.
        val scaledMax = if (actualMax > 0) actualMax else 1f
        Pair(actualMax, scaledMax)
    }

    // 预计算Y轴刻度标签，避免在Canvas中重复计算
    val leftYAxisLabels = remember(maxDistance, distanceData) {
        // 检查是否有有效距离数据
        val hasValidDistanceData = distanceData.any { it > 0f }
        // Without positive data, placeholder ticks are shown. With data, the ticks are max/3,
        // 2max/3 and max; for example, a max of 1500 gives 500, 1000 and 1500. These line up with
        // the thirds of the height where the labels are drawn.
        if (!hasValidDistanceData) {
            // 没有有效数据时显示默认值
            listOf(100f, 200f, 300f)
        } else {
            // 距离Y轴：3个刻度（每隔一个间隔显示一个值）
            val step = maxDistance / 3f  // 3个间隔
            (1..3).map { step * it }  // 从第1个间隔开始显示
        }
    }

    // Altitude ticks start from the padded minimum. For example, a scale from 336 to 600 has a
    // step of 88, which gives ticks at 424, 512 and 600.
    val rightYAxisLabels = remember(scaledMinAltitude, scaledMaxAltitude, altitudeData) {
        // 检查是否有有效数据
        val hasValidAltitudeData = altitudeData.any { it > 0f }
        if (!hasValidAltitudeData) {
            // 没有有效数据时显示默认值
            listOf(100f, 200f, 300f)
        } else {
            // 海拔Y轴：3个刻度（每隔一个间隔显示一个值）
            val step = (scaledMaxAltitude - scaledMinAltitude) / 3f  // 3个间隔
            (1..3).map { scaledMinAltitude + step * it }  // 从第1个间隔开始显示
        }
    }

    // 工具提示的像素位置（用于显示弹窗）
    val tooltipPosition by remember(animationProgress.value, selectedHour.value, altitudeData, distanceData, width, height) {
        // The value is rebuilt whenever one of the remember keys changes: progress, selection,
        // data or size. While nothing is selected, the anchor follows currentHour.
        derivedStateOf {
            // 计算提示框应该显示的小时
            var displayHour = selectedHour.value?.toFloat() ?: currentHour.toFloat()

            // 如果动画未完成，限制显示的小时不超过已动画的部分
            if (animationProgress.value < 1f) {
                // During the reveal, the anchor cannot pass the drawn edge. For example, at
                // progress 0.5 a selected hour of 20 is held at 11.5.
                val animatedMaxHour = 23f * animationProgress.value
                displayHour = minOf(displayHour, animatedMaxHour)
            }

            // 计算X坐标（根据小时数）
            val x = paddingLeft + (displayHour * (chartWidthValue / 23f))

            // 计算Y坐标（根据数据值）
            // 取距离和高度曲线中较高的值
            val hourIndex = displayHour.toInt().coerceIn(0, 22)  // 整数部分

            // hourIndex is capped at 22 so that nextIndex never passes 23. For hour 23, the index
            // is 22 and the fraction is 1, so the interpolation lands exactly on sample 23. For
            // 11.5, samples 11 and 12 are blended half and half.
            val nextIndex = (hourIndex + 1).coerceIn(0, 23)

            val fraction = displayHour - hourIndex

            // 计算距离数据对应的Y坐标
            val distanceY = if (distanceRange > 0) {
                // The value is a straight-line blend between the two neighbouring hourly samples.
                val distVal = distanceData[hourIndex] + (distanceData[nextIndex] - distanceData[hourIndex]) * fraction
                val normalized = if (distVal > 0) {
                    ((distVal - 0f) / distanceRange).coerceIn(0f, 1f)
                } else {
                    0f
                }
                // Screen y grows downward, so a normalised value of 1 maps to paddingTop and 0
                // maps to the chart bottom.
                paddingTop + chartHeight - (normalized * chartHeight)
            } else {
                paddingTop + chartHeight
            }

            // 计算海拔数据对应的Y坐标
            val altitudeY = if (scaledAltitudeRange > 0) {
                val altVal = altitudeData[hourIndex] + (altitudeData[nextIndex] - altitudeData[hourIndex]) * fraction
                // A missing altitude (zero or below) is pinned to the chart bottom rather than to
                // the padded minimum, which matches how the curve is drawn.
                val normalized = if (altVal > 0) {
                    ((altVal - scaledMinAltitude) / scaledAltitudeRange).coerceIn(0f, 1f)
                } else {
                    0f
                }
                paddingTop + chartHeight - (normalized * chartHeight)
            } else {
                paddingTop + chartHeight
            }

            // 取两条曲线中较高的点（不低于图表底部）作为提示框位置
            var y = paddingTop + chartHeight
            // A smaller y is higher on screen, so keeping the minimum anchors the tooltip to the
            // higher of the two curves, and never below the chart bottom.
            if (distanceY < y) y = distanceY
            if (altitudeY < y) y = altitudeY

            // 提示框显示在数据点上方80dp
            val offsetY = with(density) { 80.dp.toPx() }
            // The returned point is where the top-left of the tooltip column is placed vertically,
            // 80dp above the data point.
            Offset(x, y - offsetY)
        }
    }

    // 绘制图表的Canvas
    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .pointerInput(Unit) {
                // 点击选择小时
                detectTapGestures { offset ->
                    val hour = ((offset.x - paddingLeft) / (chartWidthValue / 23f)).roundToInt()
                    // This is the inverse of the hour-to-x mapping. For example, with paddingLeft
                    // 30 and a step of 10, a tap at x 95 gives 6.5, which roundToInt turns into 7.
                    // Taps in the padding are clamped to hour 0 or 23.
                    selectedHour.value = hour.coerceIn(0, 23)
                }
            }
            .pointerInput(Unit) {
                // 拖动选择小时
                detectDragGestures { change, _ ->
                    val hour = ((change.position.x - paddingLeft) / (chartWidthValue / 23f)).roundToInt()
                    // Each drag move goes through the same mapping, so sliding across the chart
                    // updates the selection continuously.
                    selectedHour.value = hour.coerceIn(0, 23)
                }
            }
    ) {
        // 1. X轴标签：每隔2小时显示一次（1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23）
        val xAxisPaint = android.graphics.Paint().apply {
            color = 0x99A1A1A1.toInt()  // 浅灰色
            textSize = with(density) { 9.sp.toPx() }
            textAlign = android.graphics.Paint.Align.CENTER
            isAntiAlias = true
        }

        // 显示每隔2小时的刻度
        listOf(1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23).forEach { hour ->
            val x = paddingLeft + (hour.toFloat() * (chartWidthValue / 23f))
            // Labels are drawn on odd hours only, through the platform canvas with the Paint
            // above, centred on each hour's x position.
            drawContext.canvas.nativeCanvas.drawText(
                hour.toString(),
                x,
                height - with(density) { 4.dp.toPx() },
                xAxisPaint
            )
        }

        // 2. Y轴样式定义（蓝色距离轴，绿色海拔轴）
        val leftYAxisPaint = android.graphics.Paint().apply {
            color = 0xB300A1EB.toInt()  // 蓝色（距离）
            textSize = with(density) { 8.5f.sp.toPx() }
            textAlign = android.graphics.Paint.Align.RIGHT
            isAntiAlias = true
        }
        val rightYAxisPaint = android.graphics.Paint().apply {
            color = 0xB36DD89C.toInt()  // 绿色（海拔）
            textSize = with(density) { 8.5f.sp.toPx() }
            textAlign = android.graphics.Paint.Align.LEFT
            isAntiAlias = true
        }

        // 检查是否有有效数据用于显示标签
        val hasValidDistanceData = distanceData.any { it > 0f }
        // These flags are recomputed on every draw. When a flag is false, that curve and its dot
        // are skipped, while the placeholder tick labels are still drawn.
        val hasValidAltitudeData = altitudeData.any { it > 0f }

        // 3. 绘制两个Y轴标签（每轴3个标签）
        repeat(3) { i ->
            val y = paddingTop + chartHeight - chartHeight / 3f * (i + 1)

            // 3.1 左侧Y轴：距离标签
            val value = leftYAxisLabels[i]
            // Values of 1000 or more are shown in thousands with one decimal, so 1500 becomes
            // "1.5k". Smaller values are truncated, so 333.3 becomes "333". String.format uses the
            // default locale, so the decimal separator follows the device.
            val labelText = if (value >= 1000) {
                String.format("%.1fk", value / 1000f)
            } else {
                "${value.toInt()}"
            }
            // Label i sits at (i + 1)/3 of the chart height. It is right-aligned 4dp left of the
            // axis and moved 3dp down so that the text centres on the tick height.
            drawContext.canvas.nativeCanvas.drawText(
                labelText,
                paddingLeft - with(density) { 4.dp.toPx() },
                y + with(density) { 3.dp.toPx() },
                leftYAxisPaint
            )

            // 3.2 右侧Y轴：海拔标签
            drawContext.canvas.nativeCanvas.drawText(
                "${rightYAxisLabels[i].toInt()}",
                paddingLeft + chartWidthValue + with(density) { 4.dp.toPx() },
                y + with(density) { 3.dp.toPx() },
                rightYAxisPaint
            )
        }

        val axisColor = Color(0x33FFFFFF)  // 白色半透明坐标轴
        val greenColor = Color(0xFF6DD89C)  // 绿色（海拔）
        val blueColor = Color(0xFF00A1EB)  // 蓝色（距离）
        val axisStrokeWidth = 1f
        val arrowSize = with(density) { 6.dp.toPx() }  // 箭头大小
        // axisEndExtend sets how far each arrow tip passes the end of its axis line, and arrowSize
        // sets the width of the arrow's base.
        val axisEndExtend = with(density) { 4.dp.toPx() }  // 轴末端延伸长度


        // 坐标轴箭头垂直方向的延伸长度（用于箭头顶点位置计算）
        val yAxisArrowExtend = with(density) { 12.dp.toPx() }  // Y轴向上箭头延伸长度
        val xAxisRightExtend = with(density) { 12.dp.toPx() }  // X轴向右箭头延伸长度（水平方向）

        // 4. 绘制Y轴（垂直轴）
        val yAxisX = paddingLeft
        val yAxisTopY = paddingTop - yAxisArrowExtend   // 顶部（比图表顶部多伸出12dp，带箭头）
        val yAxisBottomY = paddingTop + chartHeight     // 底部（恰好在X轴上，就是图表底部）

        // Y轴主线
        drawLine(
            color = axisColor,
            start = Offset(yAxisX, yAxisBottomY),
            end = Offset(yAxisX, yAxisTopY),
            strokeWidth = axisStrokeWidth
        )

        // Y轴箭头（向上箭头，在顶点）: ▲
        val yAxisArrowHalfWidth = arrowSize / 2f

        // 箭头底边：Y轴顶端向下半个末端延伸长度
        val arrowCenterY = yAxisTopY + axisEndExtend / 2f
        // 箭头尖端：从Y轴顶端向上延伸
        val yArrowTipY = yAxisTopY - axisEndExtend


        // The triangle's tip is axisEndExtend above the top of the line, and its base is half that
        // distance below the top, arrowSize wide and centred on the axis.
        val yAxisArrowPath = Path().apply {
            moveTo(yAxisX, yArrowTipY)                    // 尖端：顶部
            lineTo(yAxisX - yAxisArrowHalfWidth, arrowCenterY) // 左下角
            lineTo(yAxisX + yAxisArrowHalfWidth, arrowCenterY) // 右下角
            close()
        }
        drawPath(path = yAxisArrowPath, color = axisColor)

        // 5. 绘制X轴（水平轴）
        val xAxisLeftX = paddingLeft               // 左端（图表起始点）
        // The axis line reaches xAxisRightExtend past the right edge of the plot. Since that
        // extension equals paddingRight, the line ends at the canvas width.
        val xAxisRightX = paddingLeft + chartWidthValue  // 右端（图表终点）
        val xAxisY = paddingTop + chartHeight            // Y位置（图表底部）

        // X轴主线
        drawLine(
            color = axisColor,
            start = Offset(xAxisLeftX, xAxisY),
            end = Offset(xAxisRightX + xAxisRightExtend, xAxisY),
            strokeWidth = axisStrokeWidth
        )

        // X轴箭头（向右箭头，在终点）: ▶
        val xAxisArrowHalfHeight = arrowSize / 2f  // 箭头高度的一半

        // X轴主线终点
        val xAxisEndX = xAxisRightX + xAxisRightExtend

        // The arrow straddles the end of the line: the tip is axisEndExtend to the right, and the
        // base is half that distance to the left.
        val xAxisArrowPath = Path().apply {
            moveTo(xAxisEndX + axisEndExtend, xAxisY)          // 尖端：最右侧
            lineTo(xAxisEndX - axisEndExtend / 2f, xAxisY - xAxisArrowHalfHeight) // 上角
            lineTo(xAxisEndX - axisEndExtend / 2f, xAxisY + xAxisArrowHalfHeight) // 下角
            close()
        }
        drawPath(path = xAxisArrowPath, color = axisColor)


        // 9. 绘制绿色海拔曲线
        if (hasValidAltitudeData && scaledAltitudeRange > 0) {
            // 9.1 计算海拔曲线的所有点坐标
            val altitudePoints = (0..23).map { hour ->
                val x = paddingLeft + (hour.toFloat() * (chartWidthValue / 23f))
                // Each value is normalised against the padded altitude scale, so the highest
                // sample stays below the top of the chart.
                val altitude = altitudeData[hour]
                // Missing samples drop to the axis, so gaps in the data show as dips to the
                // bottom.
                val normalized = if (altitude > 0) {
                    ((altitude - scaledMinAltitude) / scaledAltitudeRange).coerceIn(0f, 1f)
                } else {
                    0f
                }
                val y = paddingTop + chartHeight - (normalized * chartHeight)
                Offset(x, y)
            }

            // 9.2 限制绘制区域，只绘制动画进度对应的部分
            val clipWidth = paddingLeft + (chartWidthValue * animationProgress.value)
            // This save must pair with the restore at the end of the block. Without the restore,
            // the clip would also cut the distance curve and the markers drawn after it.
            drawContext.canvas.save()
            drawContext.canvas.clipRect(
                left = 0f,
                top = 0f,
                right = clipWidth,
                bottom = height,
                clipOp = ClipOp.Intersect
            )

            // 9.3 创建平滑曲线
            val altitudePath = createSmoothPath(ArrayList(altitudePoints))

            // 9.4 绘制渐变填充（从上到下渐变）
            val fillPath = Path().apply {
                addPath(altitudePath)
                // 闭合路径到底部（与X轴重合）
                lineTo(altitudePoints.last().x, paddingTop + chartHeight)
                lineTo(altitudePoints.first().x, paddingTop + chartHeight)
                close()
            }
            // 渐变填充：从顶部到底部
            drawPath(
                path = fillPath,
                brush = Brush.verticalGradient(
                    colors = listOf(
                        greenColor.copy(alpha = 0.35f),  // 顶部：较深
                        greenColor.copy(alpha = 0.05f)   // 底部：较浅
                    ),
                    startY = altitudePoints.minOf { it.y },  // 从数据点最高点开始渐变
                    endY = paddingTop + chartHeight          // 到底部结束渐变
                )
            )

            // 9.5 绘制曲线
            drawPath(
                path = altitudePath,
                color = greenColor,
                style = Stroke(
                    width = with(density) { 2.dp.toPx() },
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )

            // 恢复绘图上下文
            drawContext.canvas.restore()
        }

        // 10. 绘制蓝色距离曲线
        if (hasValidDistanceData && distanceRange > 0) {
            // 10.1 计算距离曲线的所有点坐标
            val distancePoints = (0..23).map { hour ->
                val x = paddingLeft + (hour.toFloat() * (chartWidthValue / 23f))
                // Distance is normalised from zero to the max, so the busiest hour touches the top
                // of the chart and an idle hour lies on the axis.
                val distance = distanceData[hour]
                val normalized = if (distance > 0) {
                    (distance / distanceRange).coerceIn(0f, 1f)
                } else {
                    0f
                }
                val y = paddingTop + chartHeight - (normalized * chartHeight)
                Offset(x, y)
            }

            // 10.2 限制绘制区域，只绘制动画进度对应的部分
            val clipWidth = paddingLeft + (chartWidthValue * animationProgress.value)
            // This save/restore pair is separate from the one for altitude, so each curve is
            // clipped to the same reveal edge without the two clips stacking.
            drawContext.canvas.save()
            drawContext.canvas.clipRect(
                left = 0f,
                top = 0f,
                right = clipWidth,
                bottom = height,
                clipOp = ClipOp.Intersect
            )

            // 10.3 创建平滑曲线
            val distancePath = createSmoothPath(ArrayList(distancePoints))

            // 10.4 绘制曲线
            drawPath(
                path = distancePath,
                color = blueColor,
                style = Stroke(
                    width = with(density) { 2.dp.toPx() },
                    cap = StrokeCap.Round,
                    join = StrokeJoin.Round
                )
            )

            // 恢复绘图上下文
            drawContext.canvas.restore()
        }


        // 12. 选中小时的高亮效果（垂直虚线）
        selectedHour.value?.let { hour ->
            val x = paddingLeft + (hour.toFloat() * (chartWidthValue / 23f))
            // 只有小时位置还在当前动画进度内才显示
            if ((hour.toFloat() / 23f) <= animationProgress.value) {
                // The marker appears only once the reveal reaches the selected hour. For example,
                // hour 12 needs progress of at least 12/23, about 0.52.
                drawLine(
                    color = Color(0x55FFFFFF),  // 半透明白色
                    start = Offset(x, paddingTop),
                    end = Offset(x, paddingTop + chartHeight),
                    strokeWidth = 1f,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f))  // 虚线效果
                )

                // 显示距离数据点
                if (distanceRange > 0 && hasValidDistanceData) {
                    val distanceValue = distanceData[hour]
                    // There is no check for values above zero here, but coerceIn maps negative
                    // values to 0 anyway, so the dot lands exactly on the curve's point for that
                    // hour.
                    val distanceY = paddingTop + chartHeight - ((distanceValue / distanceRange).coerceIn(0f, 1f) * chartHeight)
                    // 光晕效果
                    drawCircle(
                        color = blueColor.copy(alpha = 0.3f),
                        radius = with(density) { 6.dp.toPx() },
                        center = Offset(x, distanceY)
                    )
                    // The three circles are drawn from largest to smallest: a 6dp halo, a 4dp
                    // white ring and a 3dp dot. Each one covers the middle of the one before it.
                    drawCircle(
                        color = Color.White,
                        radius = with(density) { 4.dp.toPx() },
                        center = Offset(x, distanceY)
                    )
                    drawCircle(
                        color = blueColor,
                        radius = with(density) { 3.dp.toPx() },
                        center = Offset(x, distanceY)
                    )
                }

                // 显示海拔数据点
                if (scaledAltitudeRange > 0 && hasValidAltitudeData) {
                    val altitudeValue = altitudeData[hour]
                    // This uses the same normalisation as the altitude curve, including pinning
                    // missing samples to the bottom, so the dot sits on the curve's point.
                    val altitudeY = paddingTop + chartHeight - (if (altitudeValue > 0) {
                        ((altitudeValue - scaledMinAltitude) / scaledAltitudeRange).coerceIn(0f, 1f)
                    } else {
                        0f
                    }) * chartHeight

                    drawCircle(
                        color = greenColor.copy(alpha = 0.3f),
                        radius = with(density) { 6.dp.toPx() },
                        center = Offset(x, altitudeY)
                    )
                    drawCircle(
                        color = Color.White,
                        radius = with(density) { 4.dp.toPx() },
                        center = Offset(x, altitudeY)
                    )
                    drawCircle(
                        color = greenColor,
                        radius = with(density) { 3.dp.toPx() },
                        center = Offset(x, altitudeY)
                    )
                }
            }
        }
    }

    // 工具提示 - 显示小时数据详情（动态位置）
    selectedHour.value?.let { hour ->
        val tooltipWidth = with(density) { 140.dp.toPx() }
        // The anchor can differ from the selected hour's x position during the reveal, because the
        // derived position is clamped to the drawn edge.
        val screenWidth = width

        // 计算最终X位置（居中在点，并限制在屏幕内）
        var finalX = tooltipPosition.x - tooltipWidth / 2

        // 限制在屏幕内
        finalX = when {
            // The margins are 8 px, not 8 dp. For example, with a width of 1080 and a tooltip 420
            // px wide, an anchor at 1000 gives 790. Since 790 + 420 exceeds 1072, the tooltip is
            // moved to 652.
            finalX < 8f -> 8f  // 左边界
            finalX + tooltipWidth > screenWidth - 8f -> screenWidth - tooltipWidth - 8f  // 右边界
            else -> finalX
        }

        // The tooltip shows whenever an hour is selected, even mid-reveal. The time line passes
        // (hour + 1) % 24, so hour 23 reads from 23 to 0.
        Column(
            modifier = Modifier
                .offset { IntOffset(finalX.roundToInt(), tooltipPosition.y.roundToInt()) }
                .width(140.dp)
                .graphicsLayer {
                    // 阴影与圆角裁剪
                    shadowElevation = 8f
                    // Clipping to the rounded shape keeps the content inside the 8dp corners. The
                    // elevation draws a shadow around the same outline.
                    shape = RoundedCornerShape(8.dp)
                    clip = true
                }
                .let { roundedBackground(8f, it, themeConfig.cardBackgroundColor) }
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 时间
            Text(
                text = stringResource(R.string.chart_time_range_format, hour, (hour + 1) % 24),
                style = TextStyle(
                    color = Color(0xFFD3D3D3),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            )

            Spacer(modifier = Modifier.height(6.dp))

            // 距离
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.chart_label_distance),
                    style = TextStyle(
                        color = Color(0xFF00A1EB),
                        fontSize = 10.sp,
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
                // This shows the raw sample at the selected index, not the interpolated value that
                // places the anchor.
                Text(
                    text = stringResource(R.string.chart_value_meter_format, distanceData[hour]),
                    style = TextStyle(
                        color = Color(0xFF00A1EB),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                    )
                )
            }

            Spacer(modifier = Modifier.height(4.dp))

            // 高度
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A missing altitude is shown here as its stored value, while the curve and the
                // dot pin it to the chart bottom.
                Text(
                    text = stringResource(R.string.chart_label_altitude),
                    style = TextStyle(
                        color = Color(0xFF6DD89C),
                        fontSize = 10.sp,
                    )
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = stringResource(R.string.chart_value_meter_format, altitudeData[hour]),
                    style = TextStyle(
                        color = Color(0xFF6DD89C),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Medium,
                    )
                )
            }
        }
    }
}
