/*
 * Captures the arguments of one BottomSheetDatePicker call so that the Composer can re-run it with
 * the same inputs. The two-argument invoke unboxes the Composer and the int it is given, then the
 * typed invoke calls BottomSheetDatePicker with the captured values and adjusted flags.
 */
package com.belsaren.android.footprint.ui.components.wheel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import datetime.LocalDate;

public final class WheelPickerComposable implements Function2 {
    public final boolean $enabled;
    public final LocalDate $selectedDate;
    public final LocalDate $minDate;
    public final LocalDate $maxDate;
    public final Function1 $onDateSelected;
    public final Function0 $onDismiss;
    /**
     * Picker mode, passed as the second argument of BottomSheetDatePicker even though the
     * constructor takes it right after enabled.
     */
    public final DatePickerType $pickerState;
    public final int $$changed;

    public WheelPickerComposable(boolean enabled, DatePickerType datePickerType, LocalDate selectedDate, LocalDate minDate, LocalDate maxDate, Function1 onDateSelected, Function0 onDismiss, int changed) {
        this.$enabled = enabled;
        this.$pickerState = datePickerType;
        this.$selectedDate = selectedDate;
        this.$minDate = minDate;
        this.$maxDate = maxDate;
        this.$onDateSelected = onDateSelected;
        this.$onDismiss = onDismiss;
        // Flags from the original call. They are reused on each re-run in place of the value given
        // to invoke.
        this.$$changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Throws ClassCastException if the second argument is not a Number.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // ORs in the lowest flag bit and normalises it with updateChangedFlags. The changed
        // argument passed to this method is ignored.
        BottomSheetDatePickerKt.BottomSheetDatePicker(this.$enabled, this.$pickerState, this.$selectedDate, this.$minDate, this.$maxDate, this.$onDateSelected, this.$onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
    }
}
