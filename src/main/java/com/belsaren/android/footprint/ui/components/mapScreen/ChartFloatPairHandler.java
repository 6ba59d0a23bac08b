/*
 * Forwards a pair of floats to one of four animation-progress helpers chosen by mode. Mode 0 goes
 * to the hourly chart helper, and modes 1 to 3 go to the step, distance and calories helpers of
 * today's stats. Any value above 3 also goes to calories. Each helper receives the captured target
 * state and both floats in argument order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function2;

public final class ChartFloatPairHandler implements Function2 {
    // Selects which chart animation this instance updates
    public final int mode;
    public final MutableState targetValueState;

    public ChartFloatPairHandler(MutableState mutableState, int i) {
        this.mode = i;
        this.targetValueState = mutableState;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments must be boxed Floats. A null here throws NullPointerException on unboxing
        // before any helper runs.
        float floatValue = (Float) obj;
        float floatValue2 = (Float) obj2;
        switch (this.mode) {
            case 0:
                return HourlyChartViewKt$HourlyChartView$2$1.updateAnimationProgress(this.targetValueState, floatValue, floatValue2);
            case 1:
                return TodayDataStatsViewKt$TodayDataStatsView$1$1.updateStepAnimationProgress(this.targetValueState, floatValue, floatValue2);
            case 2:
                return TodayDataStatsViewKt$TodayDataStatsView$2$1.updateDistanceAnimationProgress(this.targetValueState, floatValue, floatValue2);
            default:
                return TodayDataStatsViewKt$TodayDataStatsView$3$1.updateCaloriesAnimationProgress(this.targetValueState, floatValue, floatValue2);
        }
    }
}
