/*
 * Wraps one no-argument UI action around a single captured target, and type picks the action
 * inside invoke. Types 0 to 5 call named handlers with target as a MutableState. Types 6 to 8
 * write Boolean.FALSE straight into that state. Any other type treats target as a Function0 and
 * passes it to invokeBackClick.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateResetLambda implements Function0 {
    // Selects which lambda body this instance runs.
    public final int type;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return OverviewPageOneViewKt$OverviewPageOneView$8.dismissVipDialog((MutableState) this.target);
            case 1:
                return TrackOverviewScreenKt$TrackOverviewScreen$3$1.toggleGlobeFullScreen((MutableState) this.target);
            case 2:
                return TrackOverviewScreenKt$TrackOverviewScreen$3$1.onMapLoaded((MutableState) this.target);
            case 3:
                return TrackOverviewScreenKt$TrackOverviewScreen$3$2.showHelpDialog((MutableState) this.target);
            case 4:
                return TrackOverviewScreenKt$TrackOverviewScreen$5.hideHelpDialog((MutableState) this.target);
            case 5:
                return TrackOverviewScreenKt$TrackOverviewScreen$8.hideVipPromptDialog((MutableState) this.target);
            // Cases 6, 7 and 8 behave the same way: each clears a boolean state and returns Unit.
            case 6:
                ((MutableState) this.target).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 7:
                ((MutableState) this.target).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 8:
                ((MutableState) this.target).setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            default:
                // A type outside 0 to 8 needs a Function0 target. Pairing such a type with a
                // MutableState throws ClassCastException here.
                return TrackOverviewScreenKt$TrackOverviewScreen$3$2.invokeBackClick((Function0) this.target);
        }
    }

    public StateResetLambda(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
