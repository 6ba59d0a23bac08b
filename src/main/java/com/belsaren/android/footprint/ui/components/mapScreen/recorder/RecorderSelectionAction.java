/*
 * Provides a no-argument action with two untyped captures whose types depend on caseIndex. Case 0
 * casts them to a Function1 and a TransportMode and passes both to the transport-mode dropdown's
 * selectMode handler. Every other index casts them to two MutableState objects for the stay row's
 * toggleSelection handler.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RecorderSelectionAction implements Function0 {
    public final int caseIndex;
    public final Object first;
    public final Object second;

    public RecorderSelectionAction(int caseIndex, Object first, Object second) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return RecorderDialogsKt$TransportModeDropdown$2.selectMode((Function1) this.first, (TransportMode) this.second);
            // A capture of the wrong type for the chosen index fails with ClassCastException only
            // when invoke runs, not at construction.
            default:
                return TimelineComponentsKt$StayRow$5.toggleSelection((MutableState) this.first, (MutableState) this.second);
        }
    }
}
