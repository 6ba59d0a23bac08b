/*
 * Defers a call to openBatterySettings until the callback runs. It captures the PowerManager,
 * Context and permission MutableState that call needs and returns its result unchanged.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import android.content.Context;
import android.os.PowerManager;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class PowerSettingsAction implements Function0 {
    public final PowerManager powerManager;
    public final Context context;
    public final MutableState permissionState;

    public PowerSettingsAction(PowerManager powerManager, Context context, MutableState permissionState) {
        this.powerManager = powerManager;
        this.context = context;
        this.permissionState = permissionState;
    }

    @Override
    public final Object invoke() {
        // There is no kind switch here; this class has a single action.
        return GuideScreenKt$SecondGuidePage$1.openBatterySettings(this.powerManager, this.context, this.permissionState);
    }
}
