/*
 * Zero-argument action with two behaviours chosen by kind. Kind 0 treats target as a Context. When
 * that Context is a ComponentActivity, it launches a coroutine on the activity's lifecycleScope
 * with the four state holders. Any other kind confirms the current selection: with at least one
 * selected date, it sets flagState to true, stores the matching models in filteredState and passes
 * that list to target as a Function1.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import collections.IterableConversions;
import collections.IterableSizes;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import coroutines.CoroutineLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * 数据列表选择同步动作，以及订阅页的协程启动
 */
public final class SyncSelectionAction implements Function0 {
    public final int kind;
    /**
     * Target is a Context for kind 0 and a Function1 that takes the selected list for every other
     * kind.
     */
    public final Object target;
    public final MutableState<Set<Long>> selectedState;
    public final MutableState<Boolean> flagState;
    public final MutableState<List<StepDataRealmModel>> itemsState;
    public final MutableState<List<StepDataRealmModel>> filteredState;

    public SyncSelectionAction(Object target, MutableState<Set<Long>> selectedState,
            MutableState<Boolean> flagState,
            MutableState<List<StepDataRealmModel>> itemsState,
            MutableState<List<StepDataRealmModel>> filteredState,
            int kind) {
        this.kind = kind;
        this.target = target;
        this.selectedState = selectedState;
        this.flagState = flagState;
        this.itemsState = itemsState;
        this.filteredState = filteredState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            default -> {
                Set<Long> selected = selectedState.getValue();
                // An empty selection does nothing, and the flag, filtered list and callback are
                // left untouched.
                if (!selected.isEmpty()) {
                    flagState.setValue(Boolean.TRUE);
                    // For example, items with dataTime 1, 2 and 3 and selection {3, 1} give [1,
                    // 3], in the order of itemsState.
                    List<StepDataRealmModel> selectedItems = new ArrayList<>();
                    for (StepDataRealmModel model : itemsState.getValue()) {
                        if (selectedState.getValue().contains(model.getDataTime())) {
                            selectedItems.add(model);
                        }
                    }
                    filteredState.setValue(selectedItems);
                    List<StepDataRealmModel> filteredItems = filteredState.getValue();
                    List<Long> filteredDates = new ArrayList<>(IterableSizes.sizeOrDefault(10, filteredItems));
                    for (StepDataRealmModel model : filteredItems) {
                        filteredDates.add(Long.valueOf(model.getDataTime()));
                    }
                    Set selectedDates = IterableConversions.toSet(filteredDates);
                    List<StepDataRealmModel> unselectedItems = new ArrayList<>();
                    for (StepDataRealmModel model : itemsState.getValue()) {
                        if (!selectedDates.contains(model.getDataTime())) {
                            unselectedItems.add(model);
                        }
                    }
                    ((Function1) target).invoke(filteredState.getValue());
                }
                return Unit.INSTANCE;
            }
            case 0 -> {
                Context context = (Context) target;
                // A Context that is not a ComponentActivity launches nothing. LifecycleScope ties
                // the coroutine to the activity's lifecycle, which cancels it when the lifecycle
                // is destroyed.
                if (context instanceof ComponentActivity) {
                    LifecycleOwner owner = (LifecycleOwner) context;
                    // The state holders are handed to the coroutine body, and invoke returns
                    // without waiting for it.
                    CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(owner), null, new VipSubscriptionActivityKt$VipSubscriptionScreen$10$2$1$1$1$1(context, selectedState, flagState, itemsState, filteredState, null), 3);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
