package com.belsaren.android.footprint.ui.components;

import com.belsaren.android.footprint.ActivityLambdaInvoker;
import com.belsaren.android.footprint.UnitLambdaInvoker;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Every mode ends with showDialog(null), even when the optional style or action callback is null
 * and nothing else ran.
 */
public final class CleanupAction implements Function0 {
    public final int mode;
    public final MenuItemData item;

    public CleanupAction(MenuItemData menuItemData, int i) {
        this.mode = i;
        this.item = menuItemData;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        MenuItemData item = this.item;
        switch (this.mode) {
            case 0:
                // onClick is called without a null check, unlike style and action. It runs before
                // showDialog(null).
                item.onClick.invoke();
                VersionUpdateDialogManager manager = VersionUpdateDialogManager.INSTANCE;
                VersionUpdateDialogManager.showDialog(null);
                return Unit.INSTANCE;
            case 1:
                UnitLambdaInvoker unitLambdaInvoker = item.style;
                if (unitLambdaInvoker != null) {
                    unitLambdaInvoker.invoke();
                }
                VersionUpdateDialogManager manager2 = VersionUpdateDialogManager.INSTANCE;
                VersionUpdateDialogManager.showDialog(null);
                return Unit.INSTANCE;
            default:
                ActivityLambdaInvoker activityLambdaInvoker = item.action;
                if (activityLambdaInvoker != null) {
                    activityLambdaInvoker.invoke();
                }
                VersionUpdateDialogManager manager3 = VersionUpdateDialogManager.INSTANCE;
                VersionUpdateDialogManager.showDialog(null);
                return Unit.INSTANCE;
        }
    }
}
