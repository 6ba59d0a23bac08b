/*
 * Maps a caseIndex to a handler that receives the captured Function0 action and returns that
 * handler's result. Indices 0 and 1 go to the stay action menu's edit and delete handlers. Indices
 * 2 through 4 go to the header's settings, share and close handlers.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class RecorderMenuAction implements Function0 {
    public final int caseIndex;
    public final Function0 action;

    public RecorderMenuAction(Function0 action, int caseIndex) {
        this.caseIndex = caseIndex;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return RecorderDialogsKt$StayActionMenu$2.onEditClick(this.action);
            case 1:
                return RecorderDialogsKt$StayActionMenu$2.onDeleteClick(this.action);
            case 2:
                return RecorderSheetComponentsKt$FusedRecorderHeader$6$1.onSettingsClick(this.action);
            case 3:
                return RecorderSheetComponentsKt$FusedRecorderHeader$6$1.onShareClick(this.action);
            case 4:
                return RecorderSheetComponentsKt$FusedRecorderHeader$6$1.onCloseClick(this.action);
            // Any index above 4, or a negative one, skips the named handlers. It calls action
            // directly and returns Unit.
            default:
                this.action.invoke();
                return Unit.INSTANCE;
        }
    }
}
