/*
 * Turns one captured MutableState into a no-argument action picked by caseIndex. Indices 0 and 2
 * call the move-row and stay-row showMenu handlers, and 1 calls the move-row toggleExpanded
 * handler.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecorderMoveRowAction implements Function0 {
    public final int caseIndex;
    public final MutableState state;

    public RecorderMoveRowAction(MutableState state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return TimelineComponentsKt$MoveRow$3.showMenu(this.state);
            case 1:
                return TimelineComponentsKt$MoveRow$3.toggleExpanded(this.state);
            case 2:
                return TimelineComponentsKt$StayRow$5.showMenu(this.state);
            // Any other index writes false into the state directly, so for this case the state
            // should hold a Boolean.
            default:
                this.state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
