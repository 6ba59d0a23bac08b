/*
 * Binds one MutableState to a fixed action chosen by index. Indices 0 to 2 pass the state to three
 * helpers, 5 stores TRUE, and 3, 4 and every other index store FALSE. The inline branches return
 * Unit, while the helper branches return whatever the helper returns.
 */
package com.belsaren.android.footprint;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// No-arg callbacks that act on a single Compose state.
public final class StateSetterAction implements Function0 {
    public final int index;
    public final MutableState state;

    public StateSetterAction(MutableState state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        // For indices 3 and up the state is written with a Boolean, and the write itself does not
        // check the state's type.
        switch (index) {
            case 0:
                return invokeToggleFull();
            case 1:
                return invokeEndTimeClick();
            case 2:
                return invokeStartTimeClick();
            case 3:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 5:
                state.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            default:
                state.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }

    private Object invokeToggleFull() {
        return ImportPreviewMapActivityKt$ImportPreviewScreen$2$5.toggleFull(state);
    }

    private Object invokeEndTimeClick() {
        return TrainImportActivityKt$TrainImportScreen$1$2.onEndTimeClick(state);
    }

    private Object invokeStartTimeClick() {
        return TrainImportActivityKt$TrainImportScreen$1$2.onStartTimeClick(state);
    }
}
