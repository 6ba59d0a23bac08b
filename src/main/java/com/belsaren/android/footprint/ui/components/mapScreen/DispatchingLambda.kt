/*
 * Routes one generic callback to one of four handlers picked by mode, casting the captured target,
 * the captured state and the incoming argument to the types each handler expects. Modes 0 to 2
 * hand off to the carousel tap, chart tooltip and year-list helpers. If mode and the passed
 * objects don't match, the call fails with ClassCastException.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

import app.mapscreen.MapScreenState

import com.belsaren.android.footprint.model.RunningDataRealmModel

// Shared callback class; mode selects which of the wrapped callbacks runs.
class DispatchingLambda(
  private val target: Any,
  private val state: State<Any>,
  private val mode: Int
) : Function1<Any, Any> {
  override fun invoke(argument: Any): Any {
    return when (mode) {
      0 -> CarouselPickerTap.onTap(target as (Int) -> Unit, state, argument as Offset)
      1 -> HourlyChartViewTooltip.tooltipOffset(target as kotlin.jvm.internal.J_2, state, argument as Density)
      2 -> PopOutDatePickerYears.populateYearList(target as MutableState<Int>, state as MutableIntState, argument as LazyListScope)
      else -> {
        // Any other mode closes the dialog, stores the picked run, then copies its start and end
        // times into the screen state; the cast below smart-casts target for the later lines.
        val item = argument as RunningDataRealmModel
        (target as MapScreenState).dialogOpen.value = false
        (state as MutableState<RunningDataRealmModel>).value = item
        target.startTime.value = item.startTime
        target.endTime.value = item.endTime
        Unit
      }
    }
  }
}
