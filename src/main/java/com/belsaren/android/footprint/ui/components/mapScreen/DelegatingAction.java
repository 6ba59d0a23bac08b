/*
 * Runs one of several no-argument bodies around a captured Function0, chosen by mode. Modes 0 to 4
 * pass the action to five lambda helpers of the custom time range selector, and mode 5 passes it
 * to a map screen helper; these modes return whatever the helper returns. Every mode from 6
 * upward, including values past 15, just invokes the action and returns Unit.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DelegatingAction implements Function0 {
    // Selects which lambda body this instance runs
    public final int mode;
    /**
     * All modes share this same action. For modes 0 to 5, whether and when it runs is up to the
     * helper it is passed to.
     */
    public final Function0 $action;

    public DelegatingAction(Function0 function0, int i) {
        this.mode = i;
        this.$action = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return CustomTimeRangeSelectorKt$CustomTimeRangeSelector$5.invoke$lambda$0(this.$action);
            case 1:
                return CustomTimeRangeSelectorKt$CustomTimeRangeSelector$5.invoke$lambda$1(this.$action);
            case 2:
                return CustomTimeRangeSelectorKt$CustomTimeRangeSelector$5.invoke$lambda$2(this.$action);
            case 3:
                return CustomTimeRangeSelectorKt$CustomTimeRangeSelector$5.invoke$lambda$3(this.$action);
            case 4:
                return CustomTimeRangeSelectorKt$CustomTimeRangeSelector$5.invoke$lambda$4(this.$action);
            case 5:
                return MapScreenKt$MapScreen$19$30$1$1.invoke$lambda$0(this.$action);
            case 6:
                // The wrapped action's result is dropped here and Unit is returned, unlike modes 0
                // to 5, which pass back the helper's result.
                this.$action.invoke();
                return Unit.INSTANCE;
            case 7:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 8:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 9:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 10:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 11:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 12:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 13:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 14:
                this.$action.invoke();
                return Unit.INSTANCE;
            case 15:
                this.$action.invoke();
                return Unit.INSTANCE;
            default:
                this.$action.invoke();
                return Unit.INSTANCE;
        }
    }
}
