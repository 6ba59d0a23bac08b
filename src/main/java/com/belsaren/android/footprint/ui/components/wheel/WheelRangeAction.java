/*
 * Builds a LocalDate from the year, month and day states when the picker is confirmed, then passes
 * it to onConfirm. The picker mode decides which states are read. Fields that a mode does not
 * cover are set to 1, and any unmapped mode throws.
 */
package com.belsaren.android.footprint.ui.components.wheel;

import errors.NoWhenBranchException;

import androidx.compose.runtime.MutableIntState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import datetime.LocalDate;

public final class WheelRangeAction implements Function0 {
    public final DatePickerType $mode;
    public final Function1 $onConfirm;
    public final MutableIntState $dayState;
    public final MutableIntState $monthState;
    public final MutableIntState $yearState;

    public WheelRangeAction(DatePickerType datePickerType, Function1 onConfirm, MutableIntState yearState, MutableIntState monthState, MutableIntState dayState) {
        this.$mode = datePickerType;
        this.$onConfirm = onConfirm;
        this.$yearState = yearState;
        this.$monthState = monthState;
        this.$dayState = dayState;
    }

    @Override
    public final Object invoke() {
        // Maps the enum ordinal through a lookup array to a branch number, so the branches depend
        // on that array, not on the declaration order of DatePickerType.
        int mapping = BottomSheetDatePickerKt$WhenMappings.$EnumSwitchMapping$0[this.$mode.ordinal()];
        LocalDate localDate;
        switch (mapping) {
            case 1:
                // Year-only mode: a year state of 2024 gives 2024-01-01, and the month and day
                // states are ignored.
                localDate = new LocalDate(this.$yearState.getIntValue(), 1, 1);
                break;
            case 2:
                // Year-and-month mode: a year of 2024 and a month of 5 give 2024-05-01.
                localDate = new LocalDate(this.$yearState.getIntValue(), this.$monthState.getIntValue(), 1);
                break;
            case 3: {
                int day = this.$dayState.getIntValue();
                // Clamp the day to the length of the selected month
                int maxDay = BottomSheetDatePickerKt.daysInMonth(this.$yearState.getIntValue(), this.$monthState.getIntValue());
                // A day state of 31 with a maxDay of 30 yields day 30, so the LocalDate never gets
                // a day past the month's end.
                localDate = new LocalDate(this.$yearState.getIntValue(), this.$monthState.getIntValue(), day > maxDay ? maxDay : day);
                break;
            }
            default:
                // Reached when the lookup array gives a value other than 1, 2 or 3. In that case
                // onConfirm is not called.
                throw new NoWhenBranchException();
        }
        this.$onConfirm.invoke(localDate);
        return Unit.INSTANCE;
    }
}
