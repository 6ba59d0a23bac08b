/*
 * Serves as a one-argument callback whose behavior depends on which constructor built it. Both
 * constructors store their arguments in the same six fields, and invoke casts them back to their
 * types. Mode 0 forwards a Result to VipRestoreItemContent.onRestoreResult with the captured
 * scope, context, UserManager, callback and state. Mode 1 records a tapped model as the single
 * selection, unless one of two flags blocks it.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.CoroutineScope

// Mode 0 handles a result for the subscription screen, mode 1 handles a tapped data point.
class DataPointSelectionHandler : (Any?) -> Any? {
    /**
     * What each field holds depends on mode, as the two constructors assign it. Each cast in
     * invoke relies on that pairing, so changing an argument order in one constructor means
     * changing the matching branch.
     */
    private val mode: Int
    private val calendarState: Any
    private val onDateSelected: Any
    private val filteredData: Any
    private val onSelectionChanged: Any
    private val onClearSelection: MutableState<Any?>

    constructor(
        scope: CoroutineScope,
        context: Context,
        userManager: UserManager,
        onDone: () -> Unit,
        state: MutableState<Any?>
    ) {
        mode = 0
        calendarState = scope
        onDateSelected = context
        filteredData = userManager
        onSelectionChanged = onDone
        onClearSelection = state
    }

    constructor(isSelectionMode: (StepDataRealmModel) -> Unit, selectedDataPoints: MutableState<Any?>, dataPointPressed: MutableState<Any?>, selectedDataTimes: MutableState<Any?>, dataPointModel: MutableState<Any?>) {
        mode = 1
        calendarState = isSelectionMode
        onClearSelection = selectedDataPoints
        onDateSelected = dataPointPressed
        filteredData = selectedDataTimes
        onSelectionChanged = dataPointModel
    }

    override fun invoke(value: Any?): Any? {
        when (this.mode) {
            0 -> {
                // value must be a Result<Unit>, and the handler returns whatever onRestoreResult
                // returns.
                @Suppress("UNCHECKED_CAST")
                return VipRestoreItemContent.onRestoreResult(
                    this.calendarState as CoroutineScope,
                    this.onDateSelected as Context,
                    this.filteredData as UserManager,
                    this.onSelectionChanged as () -> Unit,
                    this.onClearSelection as MutableState<Boolean>,
                    value as Result<Unit>
                )
            }

            else -> {
                // Any value that is not a StepDataRealmModel throws a ClassCastException here.
                val model = value as StepDataRealmModel
                // This field holds selectedDataPoints in mode 1. Only an exact true blocks the
                // tap, so null or a non-Boolean value lets it through.
                if (this.onClearSelection.value != true) {
                    // dataPointPressed blocks the tap the same way when it holds true.
                    val valueBoolean = (this.onDateSelected as MutableState<Any?>).value == true
                    if (!valueBoolean) {
                        (this.filteredData as MutableState<Any?>).value = model
                        (this.calendarState as (StepDataRealmModel) -> Unit).invoke(model)
                        // The selection becomes a one-element set of the model's dataTime and
                        // replaces any earlier set. dataPointModel receives the set, and
                        // selectedDataTimes receives the model itself.
                        val set = setOf(model.dataTime)
                        (this.onSelectionChanged as MutableState<Any?>).value = set
                        return Unit
                    }
                }
                return Unit
            }
        }
    }
}
