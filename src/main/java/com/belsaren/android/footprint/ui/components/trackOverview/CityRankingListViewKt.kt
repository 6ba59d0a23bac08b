/*
 * Shows a ranked list of cities as horizontal bars, one row for each name and count pair, in the
 * order given. Each bar's width is its count as a fraction of the largest count. A row of white
 * text showing the rank, the name and the count is laid over each bar.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import theme.ThemeColors

/**
 * Ranks follow list order, since nothing here sorts the pairs. An empty list draws an empty
 * Column.
 */
@Composable
fun CityRankingListView(list: List<Pair<String, Int>>, modifier: Modifier) {
    // 计算最大值用于比例尺
    val maxValue = list.maxOfOrNull { it.second } ?: 1

    // 布局
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 遍历列表，显示多个条形图
        list.forEachIndexed { index, pair ->
            val cityName = pair.first
            // The bar width fraction is visitCount / maxValue; for example, with a largest count
            // of 20, a count of 5 fills a quarter of the width and a count of 0 gives a zero-width
            // bar.
            val visitCount = pair.second
            // Inside this Box the bar is declared first and the text row second, so the text draws
            // over the bar. Both are 24 dp tall, so they line up.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 2.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // 绘制条形图
                Box(
                    modifier = Modifier
                        .fillMaxWidth(visitCount.toFloat() / maxValue) // 根据比例设置宽度
                        .height(24.dp) // 设置条形图的高度为24dp
                        .background(ThemeColors.barColor.copy(alpha = 0.8f), RoundedCornerShape(12.dp)) // 条形图背景颜色
                )

                // 数据行
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(24.dp) // 每个条形图的高度
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // 序号
                    Box(
                        contentAlignment = Alignment.Center
                    ) {
                        // The rank starts at 1 for the first pair.
                        Text(
                            text = "${index + 1}",
                            color = Color.White,
                            fontSize = 9.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // The name takes the remaining width through weight(1f), which pushes the
                    // count to the row's end.
                    Spacer(modifier = Modifier.width(8.dp)) // 分隔序号和名称

                    // 地名
                    Text(
                        text = cityName,
                        modifier = Modifier.weight(1f),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal
                    )

                    // 次数
                    Text(
                        text = "$visitCount",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
    }
}
