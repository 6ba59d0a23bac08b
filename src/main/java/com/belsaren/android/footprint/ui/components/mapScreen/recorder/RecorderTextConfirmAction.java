/*
 * Packs a confirm callback and a text MutableState into a no-argument action. caseIndex 0 passes
 * them to the rename dialog's confirmRename handler, any other index passes them to the header's
 * submitTitle handler, and the handler's result is returned.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class RecorderTextConfirmAction implements Function0 {
    public final int caseIndex;
    public final Function1 onConfirm;
    public final MutableState textState;

    public RecorderTextConfirmAction(Function1 onConfirm, MutableState textState, int caseIndex) {
        this.caseIndex = caseIndex;
        this.onConfirm = onConfirm;
        this.textState = textState;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0:
                return RecorderDialogsKt$RenameDialog$2.confirmRename(this.onConfirm, this.textState);
            default:
                // Both handlers get the same pair in the same order, callback first and state
                // second.
                return RecorderSheetComponentsKt$FusedRecorderHeader$6$1.submitTitle(this.onConfirm, this.textState);
        }
    }
}
