/*
 * Draws a rounded, shadowed time-range bar for the map screen, with a "-" button, the date labels
 * and a "+" button in one row. The caller owns all state: it passes the formatted date texts and
 * gets every tap back through the four callbacks. hazeState chooses between a blur that shows the
 * content behind the bar and a translucent solid fill. isSingleLineMode chooses between one
 * tappable start-date row and a stacked start/end column.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

import theme.ThemeColors
import theme.ThemeConfig

import dev.chrisbanes.haze.HazeState

/**
 * 自定义时间范围选择器内容
 *
 * 负责阴影、背景模糊/颜色 和 内部布局。
 */
@Composable
fun CustomTimeRangeSelectorContent(
    modifier: Modifier = Modifier,
    themeConfig: ThemeConfig,
    isSingleLineMode: Boolean,
    startDateText: String?,
    endDateText: String?,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onStartDatePickerRequest: () -> Unit,
    onEndDatePickerRequest: () -> Unit,
    hazeState: HazeState? = null // 接收外部传入的 HazeState，实现穿透模糊
) {
    // Modifier order matters here. The shadow comes before the blur or fill so it sits behind
    // them, and it uses the same 12dp shape so the corners line up. The no-indication clickable
    // has an empty onClick, so taps on the bar's gaps and padding are absorbed here without a
    // ripple. Padding is applied after the clickable, so that absorbing area includes the 8dp
    // border.
    Row(
        modifier = modifier
            .animateContentSize()
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                // 使用 spotColor 影响阴影颜色，ambientColor 维持默认
                spotColor = themeConfig.shadowColor.copy(alpha = 0.5f)
            )
            // 如果有 hazeState，则使用 Haze 模糊；否则回退到纯色背景
            .then(
                if (hazeState != null) {
                    // 使用 mapBlurEffect 实现模糊效果
                    Modifier.mapBlurEffect(
                        hazeState = hazeState
                    )
                } else {
                    // The fallback fill is used only when no HazeState is passed. It uses 80%
                    // alpha and the same 12dp corner shape as the shadow.
                    Modifier.background(
                        themeConfig.backgroundColor.copy(alpha = 0.8f),
                        RoundedCornerShape(12.dp)
                    )
                }
            )
            .then(
                // 关闭页面水波纹(点击事件)
                Modifier.clickable(
                    indication = null,
                    interactionSource = remember { MutableInteractionSource() },
                    onClick = {}
                )
            )
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左箭头
        Box(
            modifier = Modifier
                .size(32.dp)
                .clickable(
                    onClick = { onPrevious() },
                ),
            contentAlignment = Alignment.Center
        ) {
            // The 32dp box is the tap target that calls onPrevious. The symbol's color comes from
            // ThemeColors, not themeConfig, so it does not change with the passed theme.
            Text("-", color = ThemeColors.previousColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }

        // In single-line mode only startDateText is shown and only the start picker can be opened.
        // endDateText and onEndDatePickerRequest are unused in this branch.
        if (isSingleLineMode) {
            // 单日模式：紧凑布局，文本较小
            Row(
                modifier = Modifier
                    .clickable(onClick = { onStartDatePickerRequest() })
                    .padding(horizontal = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The label is set one size smaller than the bold date (13sp against 14sp) to keep
                // this compact row short.
                Text(
                    text = stringResource(R.string.label_select_time),
                    color = themeConfig.textColor,
                    fontSize = 13.sp
                )
                // startDateText must be non-null in this mode; a null makes the !! throw a
                // NullPointerException during composition.
                Text(
                    text = startDateText!!,
                    color = themeConfig.textColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        } else {
            // 多日模式：改为垂直布局 (Column)，节省水平空间
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max) // 让父容器取子容器的最大宽度
                    .padding(horizontal = 4.dp, vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally, // 内容居中
                verticalArrangement = Arrangement.Top
            ) {
                // 开始日期区域
                Row(
                    modifier = Modifier
                        .fillMaxWidth() // fillMaxWidth 填满的是 IntrinsicSize.Max 决定的宽度
                        .clickable(onClick = { onStartDatePickerRequest() })
                        .padding(vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The column's IntrinsicSize.Max width equals its widest row. Both
                    // fillMaxWidth rows then stretch to that width, so the start and end tap areas
                    // are equally wide. The divider's 0.6 fraction is also taken from that width.
                    Text(
                        text = stringResource(R.string.label_start_time),
                        color = themeConfig.textColor,
                        fontSize = 14.sp
                    )
                    // startDateText is required to be non-null in both layouts, so the caller must
                    // always supply it.
                    Text(
                        text = startDateText!!,
                        color = themeConfig.textColor,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }


                // 分割线：调整宽度以适应容器
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.6f) // 占容器宽度的 60%
                        .height(1.dp)
                        .background(themeConfig.textColor.copy(alpha = 0.3f))
                )

                // 结束日期区域
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = { onEndDatePickerRequest() })
                        .padding(vertical = 4.dp), // 增加点击区域
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // The end row uses ThemeColors.nextColor, the same color as the "+" button,
                    // which sets it apart from the start row's theme text color.
                    Text(
                        text = stringResource(R.string.label_end_time),
                        color = ThemeColors.nextColor,
                        fontSize = 14.sp
                    )
                    // endDateText is required to be non-null only in multi-line mode. A null here
                    // throws, while in single-line mode it is ignored.
                    Text(
                        text = endDateText!!,
                        color = ThemeColors.nextColor,
                        fontSize = 14.sp, // 保持字体大小一致
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // 右箭头
        Box(
            modifier = Modifier
                .size(32.dp)
                .clickable(
                    onClick = { onNext() },
                ),
            contentAlignment = Alignment.Center
        ) {
            // This box mirrors the left one: a 32dp tap target that calls onNext.
            Text("+", color = ThemeColors.nextColor, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
    }
}
