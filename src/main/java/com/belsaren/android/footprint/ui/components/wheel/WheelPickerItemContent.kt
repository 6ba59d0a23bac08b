/*
 * Draws one wheel row as a callable lazy-item body. The row reads the list state's visible-item
 * layout to fade, shrink and tilt itself by its distance from the viewport centre. A tap animates
 * the list to that row, and the shared selected index picks the bold, highlighted text style. The
 * row only reads selectedIndex; WheelPickerSelectionSync writes it as scrolling moves.
 */
package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * 单个选项行 Composable：
 *  - clickable → animateScrollToItem 把该项滚到 index 该处
 *  - graphicsLayer 用 centerItem 距离衰减 alpha / scale / rotationX
 *  - 选中态（selectedIndex == index）用 selectedTextColor / Bold
 *
 * distance 算方式：(visibleItem.size/2 + offset - viewportCenter) / itemHeightPx。
 */
internal class WheelPickerItemContent(
    private val items: List<Any?>,
    private val itemHeight: Dp,
    private val lazyListState: LazyListState,
    private val itemHeightPx: Float,
    private val coroutineScope: CoroutineScope,
    private val textProvider: (Any?) -> String,
    private val selectedTextColor: Color,
    private val textColor: Color,
    private val selectedIndex: MutableIntState
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Read during composition rather than in the layer block, so a selection change recomposes
        // the row, while scroll-driven visuals only re-run the graphicsLayer block.
        val isSelected = selectedIndex.intValue == index
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .graphicsLayer {
                    // 视觉状态全部基于 LazyListState 的布局信息：
                    //   - viewportCenterY ← 可视区域的中点
                    //   - itemCenterY     ← item 的 offset + size/2
                    val layoutInfo = lazyListState.layoutInfo
                    // Only rows currently laid out have layout info; if this row is absent, the
                    // block sets no alpha, scale or rotation.
                    val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }
                    if (itemInfo != null) {
                        // With a viewport start of 0 and an end of 600, the centre is 300.
                        val viewportCenterY = (layoutInfo.viewportEndOffset + layoutInfo.viewportStartOffset) / 2f
                        val itemCenterY = itemInfo.offset + itemInfo.size / 2f
                        val diff = itemCenterY - viewportCenterY
                        // distance = diff / itemHeight，正向（条目在中心下方）/ 负向（条目在中心上方）
                        // 钳到 [-2, 2]
                        val distanceFromCenter = (diff / itemHeightPx).coerceIn(-2f, 2f)
                        val absDistance = abs(distanceFromCenter)

                        // 透明度：中心 1.0 衰减到两格外 0.4
                        alpha = 1f - (absDistance * 0.3f).coerceIn(0f, 0.7f)
                        // 缩放：中心 1.2 衰减到两格外 0.8
                        val scale = 1.2f - absDistance * 0.2f
                        // Scaling both axes equally keeps the label's proportions, so only its
                        // size follows the distance.
                        scaleX = scale
                        scaleY = scale
                        // 3D 旋转：上方最多 +50°，下方最多 -50°
                        rotationX = -distanceFromCenter * 25f
                    }
                }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) {
                    // The click lambda is not suspending, so the scroll runs in the supplied
                    // scope; a later tap's scroll interrupts one still animating.
                    coroutineScope.launch {
                        lazyListState.animateScrollToItem(index)
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // textProvider turns the raw item into the label, and only selection, not distance,
            // changes colour and weight.
            Text(
                text = textProvider(item),
                color = if (isSelected) selectedTextColor else textColor,
                fontSize = 18.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}
