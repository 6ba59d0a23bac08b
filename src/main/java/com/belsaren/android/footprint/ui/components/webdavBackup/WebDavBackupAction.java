/*
 * Builds a no-argument callback whose work depends on kind. Kinds 0 and 1 read the host, path,
 * user and enabled states, pass them to onConfirm as a four-argument function, and then run target
 * as a no-argument function. Any other kind reuses the same fields as int states for a date and
 * time. It clamps the day to the month's length, wraps the values in a DateTimeSelection and
 * passes that to onConfirm as a one-argument function. The caller must build the object with field
 * types that match the kind, or the casts fail.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.ui.components.wheel.BottomSheetDateTimePickerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import datetime.DateTimeSelection;

import lambda.ComposeLambda;

public final class WebDavBackupAction implements Function0 {
    /**
     * Selects the branch of invoke. Kinds 0 and 1 behave the same way, and every other value takes
     * the date-time branch.
     */
    public final int kind;
    public final ComposeLambda onConfirm;
    /**
     * Holds a Function0 in kinds 0 and 1 and the year MutableIntState in the date-time branch.
     */
    public final Object target;
    /**
     * Holds a String state in kinds 0 and 1 and the month MutableIntState in the date-time branch.
     * The other three state fields are likewise reused as int states there.
     */
    public final MutableState hostState;
    public final MutableState pathState;
    public final MutableState userState;
    public final MutableState enabledState;

    public WebDavBackupAction(ComposeLambda composeLambda, Object target, MutableState hostState, MutableState pathState, MutableState userState, MutableState enabledState, int kind) {
        this.kind = kind;
        this.onConfirm = composeLambda;
        this.target = target;
        this.hostState = hostState;
        this.pathState = pathState;
        this.userState = userState;
        this.enabledState = enabledState;
    }

    @Override
    public final Object invoke() {
        // In kinds 0 and 1, onConfirm always receives the current values before target runs, so
        // target sees the confirmation already done.
        switch (this.kind) {
            case 0:
                String host = (String) this.hostState.getValue();
                String path = (String) this.pathState.getValue();
                String user = (String) this.userState.getValue();
                Boolean enabled = (Boolean) this.enabledState.getValue();
                // Unboxing forces a NullPointerException here if the enabled state holds null,
                // before onConfirm is called.
                enabled.booleanValue();
                ((Function4) this.onConfirm).invoke(host, path, user, enabled);
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            case 1:
                String host2 = (String) this.hostState.getValue();
                String path2 = (String) this.pathState.getValue();
                String user2 = (String) this.userState.getValue();
                Boolean enabled2 = (Boolean) this.enabledState.getValue();
                enabled2.booleanValue();
                ((Function4) this.onConfirm).invoke(host2, path2, user2, enabled2);
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            default: {
                MutableIntState year = (MutableIntState) this.target;
                MutableIntState month = (MutableIntState) this.hostState;
                // The day is read raw and may exceed the month's length until it is clamped below.
                int day = ((MutableIntState) this.pathState).getIntValue();
                // Clamp the day to the length of the selected month
                int maxDay = BottomSheetDateTimePickerKt.daysInMonth(year.getIntValue(), month.getIntValue());
                // If daysInMonth returns 28 and the day state holds 31, the selection gets 28. A
                // day of 15 passes through unchanged.
                DateTimeSelection selection = new DateTimeSelection(year.getIntValue(), month.getIntValue(),
                        day > maxDay ? maxDay : day, ((MutableIntState) this.userState).getIntValue(),
                        ((MutableIntState) this.enabledState).getIntValue(), 0, 96);
                ((Function1) this.onConfirm).invoke(selection);
                return Unit.INSTANCE;
            }
        }
    }
}
