/*
 * Draws two trip recorder overlays for the map: a compact panel that lists stays that have an
 * address and toggles when tapped, and a draggable bottom sheet whose height snaps to 30%, 50% or
 * 80% of its parent. In the sheet, displayFraction is the one height state. Direct drags, nested
 * scrolls from the content and the anchor animation all write it, and fillMaxHeight reads it on
 * each recomposition. A drag or scroll sets isDragging and adds to dragOffsetPx. When it ends,
 * settleToAnchor picks a target: it either changes currentAnchor, which restarts the
 * LaunchedEffect animation, or animates back to the unchanged anchor itself.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import com.belsaren.android.footprint.ui.components.mapScreen.mapBlurEffect
import com.belsaren.android.footprint.ui.components.mapScreen.mapMenuBlurEffect
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import kotlin.math.abs
import kotlinx.coroutines.launch
import dev.chrisbanes.haze.HazeState
import theme.currentConfig

/**
 * Shows the stay list, capped at 96dp, only when the panel is not collapsed, with a toggle button
 * below it; a tap anywhere on the column calls onToggle, with no ripple because indication is
 * null.
 */
@Composable
fun RecorderPanel(
    entries: List<TripEntry>, isCollapsed: Boolean, onToggle: () -> Unit,
    startLatitude: Double, startLongitude: Double, startTime: Long,
    isRecordingActive: Boolean, hazeState: HazeState? = null,
    modifier: Modifier = Modifier,
) {
    val themeConfig = currentConfig()
    // Keyed on entries, so the filter runs again only when a different list is passed; stays with
    // an empty address are dropped and are not counted by the toggle button.
    val displayableStays = remember(entries) {
        entries.filterIsInstance<TripEntry.Stay>().filter { it.point.address.isNotEmpty() }
    }
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onToggle() }
            ),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        if (!isCollapsed && displayableStays.isNotEmpty()) {
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                LazyColumn(
                    modifier = Modifier.heightIn(max = 96.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // RecorderPanelItemContent returns a function, which is called here with the
                    // item scope and the row index.
                    items(displayableStays.size) { index ->
                        RecorderPanelItemContent(displayableStays, hazeState, themeConfig)(this, index)
                    }
                }
            }
        }
        // Shown in both states; it gets the count of displayable stays, not of all entries.
        RecorderToggleButton(
            displayableStays.size, hazeState, themeConfig)
    }
}

@Composable
fun RecorderExpandedSheet(
    entries: List<TripEntry>, onClose: () -> Unit,
    startLatitude: Double, startLongitude: Double,
    endLatitude: Double, endLongitude: Double,
    elapsedMs: Long, isRecordingActive: Boolean, hazeState: HazeState? = null,
    onEntryClick: (Int) -> Unit, onHeaderClick: () -> Unit,
    onPlayPauseToggle: () -> Unit, onLocationClick: (Double, Double) -> Unit,
    onEntryClickIndex: (Int) -> Unit, onEntryFocus: (Int, Int) -> Unit,
    onAction: (Int, Int) -> Unit, onEntryDrag: (Int) -> Unit = {},
    onDraggingChange: (Boolean) -> Unit, onDragFractionChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
) {
    val themeConfig = currentConfig()
    // Holds every stay, including those without an address, so this count can differ from the
    // collapsed panel's count.
    val stayEntries = remember(entries) {
        entries.filterIsInstance<TripEntry.Stay>()
    }
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()

    // 当前锚点高度（比例）
    var currentAnchor by remember { mutableStateOf(0.5f) }
    // 面板当前显示高度（比例）
    var displayFraction by remember { mutableStateOf(0.5f) }
    // 初始高度 50%，节省地图视野
    val sheetFraction = remember { Animatable(0.5f) }
    // 面板实际高度（像素）
    var sheetHeightPx by remember { mutableStateOf(0f) }
    var isDragging by remember { mutableStateOf(false) }
    // 拖动中的像素偏移（正向下拉，负向上推）
    var dragOffsetPx by remember { mutableStateOf(0f) }

    // Runs each time currentAnchor changes, but does nothing while a drag is in progress;
    // settleToAnchor clears isDragging before it sets a new anchor, so the animation does run.
    // snapTo starts the animation from where the finger left the sheet, and each frame writes
    // displayFraction and reports it through onDragFractionChange.
    LaunchedEffect(currentAnchor) {
        if (isDragging) return@LaunchedEffect
        sheetFraction.snapTo(displayFraction)
        sheetFraction.animateTo(currentAnchor) {
            displayFraction = value
            onDragFractionChange(value)
        }
    }

    // A drag counts as deliberate once its summed offset passes 24dp, which is 72px at density 3.
    val thresholdPx = with(density) { 24.dp.toPx() }

    // 拖动结束后吸附到锚点
    fun settleToAnchor() {
        // ========== Step 1: 确定最近的锚点高度 ==========
        // 根据累积拖动方向 + 当前位置综合判断

        // 若拖动超过阈值 → 强制切到下一档（展开↑ / 收起↓）
        // 否则 → 吸附到最近的锚点
        val anchor = currentAnchor

        // Past the threshold, the sheet moves one anchor in the drag direction: dragging up moves
        // 0.3 to 0.5, and 0.5 or 0.8 to 0.8; dragging down moves 0.8 to 0.5 and anything else to
        // 0.3. Exact float equality works because currentAnchor is only ever set to these
        // literals. A shorter drag picks the anchor nearest to displayFraction, so 0.62 becomes
        // 0.5.
        val nearest = when {
            dragOffsetPx < -thresholdPx -> {
                if (anchor == 0.3f) 0.5f else 0.8f
            }
            dragOffsetPx > thresholdPx -> {
                if (anchor == 0.8f) 0.5f else 0.3f
            }
            // BottomSheet 可选锚点高度比例（30%，50%，80%）
            else -> listOf(0.3f, 0.5f, 0.8f).minBy {
                abs(it - displayFraction)
            }
        }

        // ========== Step 2: 重置拖动偏移 ==========
        dragOffsetPx = 0f
        isDragging = false

        // ========== Step 3: 动画弹回目标锚点 ==========
        // 如果目标 == 当前位置（无需移动），直接恢复即可
        if (nearest == anchor) {
            // currentAnchor would not change here, so the LaunchedEffect would not restart; the
            // spring back is launched directly instead. This path updates displayFraction but does
            // not call onDragFractionChange.
            coroutineScope.launch {
                sheetFraction.snapTo(displayFraction)
                sheetFraction.animateTo(anchor) {
                    displayFraction = value
                }
            }
            return
        }

        // 从当前高度弹回目标锚点
        currentAnchor = nearest
    }

    // Turns a pixel delta into a height fraction. sheetHeightPx equals displayFraction times the
    // parent height, so delta * displayFraction / sheetHeightPx equals delta divided by the parent
    // height. With a 2000px parent at 0.5 (1000px), dragging up 100px (delta -100) raises the
    // fraction by 0.05 to 0.55. Nothing is applied before the sheet is first measured.
    val draggableState = rememberDraggableState { delta ->
        isDragging = true
        dragOffsetPx += delta
        if (sheetHeightPx > 0f) {
            displayFraction -= delta * displayFraction / sheetHeightPx
        }
    }
    // Used in onDragStopped as a speed limit in pixels per second.
    val maxDragPx = with(density) { 800.dp.toPx() }
    // Built again each time the measured sheet height changes.
    val nestedScrollConnection = remember(sheetHeightPx) {
        object : NestedScrollConnection {
            /**
             * While the sheet is below 0.8, it takes the whole upward scroll before the list sees
             * it. There is no clamp, so one large delta can push the fraction a little past 0.8
             * until the sheet settles.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val delta = available.y
                // 上推时先由面板展开，直到达到最大高度
                if (delta < 0f && sheetHeightPx > 0f && displayFraction < 0.8f) {
                    isDragging = true
                    dragOffsetPx += delta
                    displayFraction -= delta * displayFraction / sheetHeightPx
                    return Offset(0f, delta)
                }
                return Offset.Zero
            }

            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource
            ): Offset {
                // Only downward scroll that the content did not use reaches this point, so the
                // sheet shrinks only after the list is at its top; no lower limit is applied until
                // settleToAnchor runs.
                val delta = available.y
                // 列表滚动到顶部后继续下拉，由面板收起
                if (delta > 0f && sheetHeightPx > 0f) {
                    isDragging = true
                    dragOffsetPx += delta
                    displayFraction -= delta * displayFraction / sheetHeightPx
                    return Offset(0f, delta)
                }
                return Offset.Zero
            }

            /**
             * If this gesture moved the sheet, the sheet settles and takes the whole fling speed,
             * so the list does not fling as well; otherwise the fling goes to the content.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                if (isDragging) {
                    settleToAnchor()
                    return available
                }
                return Velocity.Zero
            }
        }
    }

    // Uses a blur from hazeState when one is given, and otherwise a panel color at 92% opacity.
    val bgModifier = if (hazeState != null) {
        Modifier.mapBlurEffect(hazeState)
    } else {
        Modifier.background(
            themeConfig.panelColor.copy(alpha = 0.92f)
        )
    }
    // The modifier order matters: onSizeChanged comes after fillMaxHeight, so it records the
    // sheet's own height for the delta conversion, and clip comes before the background, so the
    // background gets rounded top corners.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(displayFraction)
            .onSizeChanged { sheetHeightPx = it.height.toFloat() }
            .clip(
                RoundedCornerShape(
                    topStart = HeaderTopPadding,
                    topEnd = HeaderTopPadding
                )
            )
            .then(bgModifier)
            .nestedScroll(nestedScrollConnection)
            .draggable(
                state = draggableState,
                orientation = Orientation.Vertical,
                onDragStopped = { velocity ->
                    // 快速甩动视为越过阈值的拖动
                    if (abs(velocity) > maxDragPx) {
                        // A fast fling counts as a long drag, and the sign of its speed picks the
                        // direction. For example, -3000 px/s against a limit of about 2400 at
                        // density 3 becomes an offset far below -thresholdPx, so the sheet moves
                        // up one anchor.
                        dragOffsetPx = velocity
                    }
                    settleToAnchor()
                },
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 拖动指示条
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 10.dp, end = 16.dp, bottom = 6.dp),
        )
        {
            // 拖动指示条
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .width(36.dp)
                    .height(4.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(themeConfig.handleColor.copy(alpha = 0.25f))
            )
        }

        // Adapts the content's callbacks to this function's parameters: a clicked stay is mapped
        // to its index in the full entries list by matching its point, giving -1 if nothing
        // matches. Focus always passes 0 as its second argument, and onDraggingChange gets true
        // for any index other than 0.
        RecorderSheetContent(
            entries,
            stayEntries.size,
            startLatitude, startLongitude,
            endLatitude, endLongitude,
            elapsedMs, isRecordingActive,
            themeConfig,
            { onEntryClick(it.toInt()) },
            onHeaderClick,
            onPlayPauseToggle,
            { a, b -> onLocationClick(a.toDouble(), b.toDouble()) },
            { stay -> onEntryClickIndex(entries.indexOfFirst { it is TripEntry.Stay && it.point == stay }) },
            { index, _ -> onEntryFocus(index, 0) },
            onAction,
            onEntryDrag,
            { index -> onDraggingChange(index != 0) },
            onClose,
            hazeState
        )
    }
}
