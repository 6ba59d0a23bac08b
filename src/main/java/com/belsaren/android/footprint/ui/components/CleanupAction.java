/*
 * Runs one response of a version-update dialog whose callbacks sit in a VersionUpdateData. Mode 0
 * calls the update callback, mode 1 the dismiss callback, and any other mode the ignore-update
 * callback. The mode is fixed at construction.
 */
package com.belsaren.android.footprint.ui.components;


import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Every mode ends with showDialog(null), even when the optional onDismiss or onIgnoreUpdate callback is null
 * and nothing else ran.
 */
public final class CleanupAction implements Function0<Unit> {
    public final int mode;
    public final VersionUpdateData item;

    public CleanupAction(VersionUpdateData updateData, int i) {
        this.mode = i;
        this.item = updateData;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        VersionUpdateData item = this.item;
        switch (this.mode) {
            case 0:
                // Unlike the other two branches, onUpdate is invoked without a null check, so mode
                // 0 needs a non-null update callback or it throws.
                item.getOnUpdate().invoke();
                VersionUpdateDialogManager manager = VersionUpdateDialogManager.INSTANCE;
                // showDialog(null) runs only after the callback returns; if the callback throws,
                // the exception propagates and the dialog is not cleared.
                manager.showDialog(null);
                return Unit.INSTANCE;
            case 1:
                Function0 onDismiss = item.getOnDismiss();
                if (onDismiss != null) {
                    onDismiss.invoke();
                }
                VersionUpdateDialogManager manager2 = VersionUpdateDialogManager.INSTANCE;
                manager2.showDialog(null);
                return Unit.INSTANCE;
            // Any mode other than 0 and 1, for example 2 or -1, takes this ignore-update branch.
            default:
                Function0 onIgnoreUpdate = item.getOnIgnoreUpdate();
                if (onIgnoreUpdate != null) {
                    onIgnoreUpdate.invoke();
                }
                VersionUpdateDialogManager manager3 = VersionUpdateDialogManager.INSTANCE;
                manager3.showDialog(null);
                return Unit.INSTANCE;
        }
    }
}
