/*
 * Replays one of two composables from captured arguments: the date picker content when built with
 * the DatePickerType constructor, or the map control buttons when built with the four-callback
 * constructor. The eight fields are shared between both uses and hold different types in each.
 * Invoke casts them back according to mode, which only the constructors set.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.wheel.BottomSheetDatePickerKt;
import com.belsaren.android.footprint.ui.components.wheel.DatePickerType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;
import w4.v_2;

public final class PickerContentLambda implements Function2 {
    public final Object pickerState;
    public final Object firstSelector;
    public final Object secondSelector;
    public final Object thirdSelector;
    public final Object onValueChanged;
    public final Function0 onClick;
    public final int mode;
    public final int changedFlags;


    /**
     * Sets mode 1. The three v_2 values and the Function1 are kept in Object fields and cast back
     * in the mode 1 branch.
     */
    public PickerContentLambda(DatePickerType pickerType, v_2 firstSelector, v_2 secondSelector, v_2 thirdSelector, Function1 onValueChanged, Function0 onClick, int flags) {
        this.mode = 1;
        this.pickerState = pickerType;
        this.firstSelector = firstSelector;
        this.secondSelector = secondSelector;
        this.thirdSelector = thirdSelector;
        this.onValueChanged = onValueChanged;
        this.onClick = onClick;
        this.changedFlags = flags;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        if (this.mode != 0) {
            Composer composer2 = (Composer) composer;
            ((Number) num).intValue();
            // Bit 0 is set on the stored flags before updateChangedFlags, e.g. 4 becomes 5.
            int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
            BottomSheetDatePickerKt.DatePickerContent((DatePickerType) this.pickerState, (v_2) this.firstSelector, (v_2) this.secondSelector, (v_2) this.thirdSelector, (Function1) this.onValueChanged, this.onClick, composer2, iUpdateChangedFlags);
            return Unit.INSTANCE;
        }

        Composer composer3 = (Composer) composer;
        ((Number) num).intValue();
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        // In mode 0, pickerState, firstSelector and secondSelector hold Function0 callbacks,
        // thirdSelector holds an n, and onValueChanged holds the Modifier.Companion, matching the
        // second constructor.
        MapControlButtonsKt.MapControlButtons(this.onClick, (Function0) this.pickerState, (Function0) this.firstSelector, (Function0) this.secondSelector, (n) this.thirdSelector, (Modifier.Companion) this.onValueChanged, composer3, iUpdateChangedFlags2);
        return Unit.INSTANCE;
    }

    /**
     * Sets mode 0. onClick is the first constructor argument here, and it is also the first
     * argument passed to MapControlButtons.
     */
    public PickerContentLambda(Function0 onClick, Function0 pickerState, Function0 firstSelector, Function0 secondSelector, n thirdSelector, Modifier.Companion onValueChanged, int flags) {
        this.mode = 0;
        this.onClick = onClick;
        this.pickerState = pickerState;
        this.firstSelector = firstSelector;
        this.secondSelector = secondSelector;
        this.thirdSelector = thirdSelector;
        this.onValueChanged = onValueChanged;
        this.changedFlags = flags;
    }
}
