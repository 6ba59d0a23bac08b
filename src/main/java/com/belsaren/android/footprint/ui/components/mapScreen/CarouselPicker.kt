/*
 * Draws a horizontal picker whose row of labels scrolls so the chosen label sits in the middle,
 * and reports picks through onItemSelected. The picker keeps no selection of its own. A change in
 * selectedIndex starts a scroll effect, and the start or end of any scroll starts a snap effect
 * that may report a new index, so what is shown follows the index the caller passes back.
 * Invisible tap zones over the left and right edge strips step the selection down or up.
 * TimePickerView feeds it a fixed list of five time-range labels.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp


import com.belsaren.android.footprint.R

@Composable
fun CarouselPicker(
  items: List<String>,
  selectedIndex: Int,
  onItemSelected: (Int) -> Unit,
  modifier: Modifier = Modifier
) {
  val itemHeight = 46.dp
  val spacing = 0.dp
  val density = LocalDensity.current
  val leadingPadding = with(density) {
    60.dp.toPx()
  }
  val itemHeightPx = with(density) {
    itemHeight.toPx()
  }
  val spacingPx = with(density) {
    spacing.toPx()
  }
  // This is the step between item centres along the row; with spacing at 0 it equals one item's
  // size, e.g. 46dp at density 2 gives 92px.
  val itemSpacingPx = itemHeightPx + spacingPx
  // Width of the outer Box in px (the row scrolls sideways); stays 0 until the first layout reports a size.
  var containerHeightPx by remember {
    mutableStateOf(0)
  }
  // Side padding that lets the first and last items reach the centre is half the container minus
  // half an item, e.g. a 1000px container at density 2 gives 500 − 46 = 454px, or 227dp. It is 0dp
  // before measurement, so the first frame is laid out without padding.
  val initialPadding = if (containerHeightPx > 0) {
    with(density) { ((containerHeightPx / 2f) - (itemHeightPx / 2f)).toDp() }
  } else {
    0.dp
  }
  // The list starts scrolled to the initial selection; remember ignores later arguments, so
  // afterwards only the effect below moves the list when selectedIndex changes.
  val listState = rememberLazyListState(selectedIndex, 0)
  // The tap handlers receive this State rather than a plain Int, so reading it gives the latest
  // selection.
  val currentSelectedIndexState = rememberUpdatedState(selectedIndex)
  val currentSelectedIndex by currentSelectedIndexState

  LaunchedEffect(selectedIndex) {
    scrollToSelectedItem(listState, selectedIndex)
  }

  // This effect restarts each time isScrollInProgress flips, that is when a drag or fling starts
  // and when it ends, which cancels any snap still running; selectedIndex is captured as of that
  // launch.
  LaunchedEffect(listState.isScrollInProgress) {
    snapToNearestItem(listState, itemSpacingPx, items, selectedIndex, onItemSelected)
  }

  Box(
    modifier = modifier
      .fillMaxWidth()
      .onGloballyPositioned {
        containerHeightPx = it.size.width
      },
    contentAlignment = Alignment.Center
  ) {
    LazyRow(
      modifier = Modifier
        .fillMaxWidth()
        .graphicsLayer { GraphicsLayerDrawFunction(1)(this) }
        .drawWithContent { GraphicsLayerDrawFunction(2)(this) },
      state = listState,
      contentPadding = PaddingValues(horizontal = initialPadding),
      reverseLayout = false,
      horizontalArrangement = Arrangement.spacedBy(spacing),
      content = CarouselItems(items, listState, itemSpacingPx, leadingPadding, onItemSelected, selectedIndex)
    )
    // This overlay is declared after the LazyRow, so it sits on top and its tap zones get pointer
    // events first, while the uncovered middle strip is left to the row.
    Box(
      modifier = Modifier.matchParentSize(),
      contentAlignment = Alignment.TopStart
    ) {
      Box(
        modifier = Modifier
          .align(Alignment.CenterStart)
          .fillMaxWidth(0.3f)
          .fillMaxHeight()
          .pointerInput(currentSelectedIndex) {
            decrementOnTap(currentSelectedIndexState, onItemSelected)
          }
      )
      Box(
          modifier = Modifier
              .align(Alignment.CenterEnd)
              .fillMaxWidth(0.3f) // 覆盖右侧 30% 区域
              .fillMaxHeight()
              .pointerInput(currentSelectedIndex) {
                incrementOnTap(items, currentSelectedIndexState, onItemSelected)
              }
      )
    }
  }
}

@Composable
fun TimePickerView(
  modifier: Modifier,
  selectedIndex: Int,
  onItemSelected: (Int) -> Unit
) {
  // The label order defines what each index means: 0 lifetime, 1 custom, 2 today, 3 yesterday, 4
  // seven days.
  val items = listOf(
      stringResource(R.string.time_range_lifetime),
      stringResource(R.string.time_range_custom),
      stringResource(R.string.time_range_today),
      stringResource(R.string.time_range_yesterday),
      stringResource(R.string.time_range_seven_days)
  )
  Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally
  ) {
    CarouselPicker(items, selectedIndex, onItemSelected)
  }
}
