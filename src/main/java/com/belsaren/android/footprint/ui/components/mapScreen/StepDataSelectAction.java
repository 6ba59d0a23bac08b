/*
 * Reports a chosen step record to a Function1 callback. Mode 0 sends only the record's data time
 * from getDataTime, and any other mode sends the whole StepDataRealmModel. The callback's
 * parameter type must therefore match the mode.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class StepDataSelectAction implements Function0 {
    // 0 passes the step data's time, otherwise the step data itself
    public final int mode;
    public final Function1 onStepDataSelected;
    public final StepDataRealmModel selectedStepData;

    public StepDataSelectAction(Function1 onStepDataSelected, StepDataRealmModel selectedStepData, int mode) {
        this.mode = mode;
        this.onStepDataSelected = onStepDataSelected;
        this.selectedStepData = selectedStepData;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // The time is read at invoke time, so it reflects the record when the action runs,
                // not when the action was created.
                Long dataTime = this.selectedStepData.getDataTime();
                this.onStepDataSelected.invoke(dataTime);
                return Unit.INSTANCE;
            }
            default:
                this.onStepDataSelected.invoke(this.selectedStepData);
                return Unit.INSTANCE;
        }
    }
}
