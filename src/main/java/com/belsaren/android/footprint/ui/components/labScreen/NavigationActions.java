/*
 * Turns a Context and a mode into a navigation action. Modes 0 to 4 hand the context to helper
 * functions: openBluetoothSettings, two openAppSettings variants, openKeepAliveSettings and
 * openGoogleServicesSettings. Modes 5 to 10, and any larger value, build an explicit Intent for an
 * activity class and start it from the stored context. Modes 7 to 9 all open LabActivity and
 * differ only in the string put under target_screen.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import android.content.Context;
import android.content.Intent;

import com.belsaren.android.footprint.LabActivity;
import com.belsaren.android.footprint.LogViewerActivity;
import com.belsaren.android.footprint.NightLowPowerModeActivity;
import com.belsaren.android.footprint.TrainImportActivity;
import com.belsaren.android.footprint.WifiAutoGpsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NavigationActions implements Function0 {

    public final int mode;
    public final Context context;

    public NavigationActions(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    public Object invoke() {
        Context context;
        Intent intent;
        switch(this.mode) {
            case 0:
                context = this.context;
                // Delegating branches return the helper's result, while mode 4 drops it and
                // returns Unit.
                return BleLabScreenKt$BleLabScreen$6$2$1$2.openBluetoothSettings(context);
            case 1:
                context = this.context;
                return PermissionCheckScreenKt$PermissionCheckScreen$4$1$2$1$1.openAppSettings(context);
            case 2:
                context = this.context;
                return PermissionCheckScreenKt$PermissionCheckScreen$4$1$2$1$3.openAppSettings(context);
            case 3:
                context = this.context;
                return PermissionCheckScreenKt$PermissionCheckScreen$4$1$2$1$4.openKeepAliveSettings(context);
            case 4:
                LabScreenComponentsKt.openGoogleServicesSettings(this.context);
                return Unit.INSTANCE;
            case 5:
                context = this.context;
                // An explicit Intent names the activity class directly, so the target does not
                // depend on intent filters.
                intent = new Intent(context, NightLowPowerModeActivity.class);
                context.startActivity(intent);
                return Unit.INSTANCE;
            case 6:
                context = this.context;
                intent = new Intent(context, LogViewerActivity.class);
                context.startActivity(intent);
                return Unit.INSTANCE;
            case 7:
                context = this.context;
                intent = new Intent(context, LabActivity.class);
                // Modes 7, 8 and 9 share LabActivity, and only this extra's value tells them
                // apart.
                intent.putExtra("target_screen", "ble_share");
                context.startActivity(intent);
                return Unit.INSTANCE;
            case 8:
                context = this.context;
                intent = new Intent(context, LabActivity.class);
                intent.putExtra("target_screen", "floating_monitor");
                context.startActivity(intent);
                return Unit.INSTANCE;
            case 9:
                context = this.context;
                intent = new Intent(context, LabActivity.class);
                intent.putExtra("target_screen", "status_bar_monitor");
                context.startActivity(intent);
                return Unit.INSTANCE;
            case 10:
                context = this.context;
                intent = new Intent(context, WifiAutoGpsActivity.class);
                context.startActivity(intent);
                return Unit.INSTANCE;
            // Every mode above 10 lands here and opens TrainImportActivity.
            default:
                context = this.context;
                intent = new Intent(context, TrainImportActivity.class);
                context.startActivity(intent);
                return Unit.INSTANCE;
        }
    }
}
