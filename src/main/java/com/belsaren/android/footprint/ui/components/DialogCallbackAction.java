/*
 * A no-argument action that dispatches on curveShape. Selectors 0 to 3 route the stored Function0
 * to the confirm or dismiss helper of either the permission guide dialog or the version update
 * dialog, and return whatever that helper returns. Every other value just invokes the stored
 * Function0 and returns Unit.
 */
package com.belsaren.android.footprint.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DialogCallbackAction implements Function0 {
    public final int curveShape;
    public final Function0 maximum;

    /**
     * The selector is fixed for the life of the object, so one instance always performs the same
     * action.
     */
    public DialogCallbackAction(Function0 function0, int i) {
        this.curveShape = i;
        this.maximum = function0;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.curveShape) {
            case 0:
                // Selectors 0 and 1 go to the permission guide helpers; 2 and 3 go to the version
                // update helpers.
                return PermissionGuideDialogKt$PermissionGuideDialog$1.onConfirmClick(this.maximum);
            case 1:
                return PermissionGuideDialogKt$PermissionGuideDialog$1.onDismissClick(this.maximum);
            case 2:
                return VersionUpdateDialogKt$VersionUpdateDialog$2$1.onConfirmClick(this.maximum);
            case 3:
                return VersionUpdateDialogKt$VersionUpdateDialog$2$1.onDismissClick(this.maximum);
            case 4:
                {
                    // Selectors 4 to 16 and the default branch all do the same thing: invoke the
                    // callback once and return Unit. Adding a new selector above 3 therefore
                    // changes nothing unless it gets its own branch.
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 5:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 6:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 7:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 8:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 9:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 10:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 11:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 12:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 13:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 14:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 15:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            case 16:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
            default:
                {
                    this.maximum.invoke();
                    return Unit.INSTANCE;
                }
        }
    }
}
