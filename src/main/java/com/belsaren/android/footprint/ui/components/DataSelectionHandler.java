/*
 * Handles a date being checked or unchecked in the step-data list. Invoke receives the date key
 * and its new checked state, updates the shared set of selected dates and reports the matching
 * models. It acts only while selectionModeState or selectionActiveState is true. The selected
 * models always go to onSelectionChanged. When selectionActiveState is true, they are also stored
 * in filteredItemsState and handed to onItemsFiltered.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.MutableState;

import collections.IterableConversions;
import collections.IterableSizes;
import collections.SetHelpers;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * 数据列表选择变化处理
 */
public final class DataSelectionHandler implements Function2 {
    public final MutableState<Boolean> selectionModeState;
    public final MutableState<Boolean> selectionActiveState;
    public final MutableState<Set<Long>> selectedDates;
    public final MutableState<List<StepDataRealmModel>> itemsState;
    public final MutableState<List<StepDataRealmModel>> filteredItemsState;
    public final Function1<List<StepDataRealmModel>, Unit> onSelectionChanged;
    public final Function1<List<StepDataRealmModel>, Unit> onItemsFiltered;

    public DataSelectionHandler(Function1<List<StepDataRealmModel>, Unit> onSelectionChanged,
            Function1<List<StepDataRealmModel>, Unit> onItemsFiltered,
            MutableState<Boolean> selectionModeState,
            MutableState<Boolean> selectionActiveState,
            MutableState<Set<Long>> selectedDates,
            MutableState<List<StepDataRealmModel>> itemsState,
            MutableState<List<StepDataRealmModel>> filteredItemsState) {
        this.onSelectionChanged = onSelectionChanged;
        this.onItemsFiltered = onItemsFiltered;
        this.selectionModeState = selectionModeState;
        this.selectionActiveState = selectionActiveState;
        this.selectedDates = selectedDates;
        this.itemsState = itemsState;
        this.filteredItemsState = filteredItemsState;
    }

    @Override
    public final Object invoke(Object dataTimeArg, Object selectedArg) {
        Long dataTime = (Long) dataTimeArg;
        boolean selected = (Boolean) selectedArg;
        boolean selectionMode = selectionModeState.getValue();
        // With both flags false the tap is ignored and the selected set is left as it is.
        if (selectionMode || selectionActiveState.getValue()) {
            Set current = selectedDates.getValue();
            // For example, current {100, 200} with dataTime 300 and selected true gives {100, 200,
            // 300}. Selected false with dataTime 200 gives {100}. The result is written back with
            // setValue.
            Set updated = selected ? SetHelpers.plusElement(current, dataTime) : SetHelpers.minusElement(current, dataTime);
            selectedDates.setValue(updated);
            // The set is read back from the state after the write, so the list includes this tap.
            // Models keep the order of itemsState, not the order in which they were selected.
            List<StepDataRealmModel> items1 = new ArrayList<>();
            for (StepDataRealmModel model : itemsState.getValue()) {
                if (selectedDates.getValue().contains(model.getDataTime())) {
                    items1.add(model);
                }
            }
            onSelectionChanged.invoke(items1);
            // The same filter as for items1 is built again here from the updated set.
            if (selectionActiveState.getValue()) {
                List<StepDataRealmModel> items2 = new ArrayList<>();
                for (StepDataRealmModel model : itemsState.getValue()) {
                    if (selectedDates.getValue().contains(model.getDataTime())) {
                        items2.add(model);
                    }
                }
                filteredItemsState.setValue(items2);
                List<StepDataRealmModel> filtered = filteredItemsState.getValue();
                List<Long> filteredDates = new ArrayList<>(IterableSizes.sizeOrDefault(10, filtered));
                for (StepDataRealmModel model : filtered) {
                    filteredDates.add(Long.valueOf(model.getDataTime()));
                }
                Set keptDates = IterableConversions.toSet(filteredDates);
                List<StepDataRealmModel> items3 = new ArrayList<>();
                for (StepDataRealmModel model : itemsState.getValue()) {
                    if (!keptDates.contains(model.getDataTime())) {
                        items3.add(model);
                    }
                }
                // FilteredItemsState is written before this call, and the callback receives the
                // value read back from that state.
                onItemsFiltered.invoke(filteredItemsState.getValue());
            }
        }
        return Unit.INSTANCE;
    }
}
