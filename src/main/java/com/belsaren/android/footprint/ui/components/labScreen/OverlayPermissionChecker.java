/*
 * Combines a battery action with an overlay permission check. Mode 0 forwards the context and
 * state to runBatteryAction and returns its result. Modes 1 and above store
 * Settings.canDrawOverlays in the MutableState and return it.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import android.content.Context;
import android.provider.Settings;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class OverlayPermissionChecker implements Function0 {

    public final int mode;
    public final Context context;
    public final MutableState state;

    public OverlayPermissionChecker(Context context, MutableState state, int mode) {
        this.mode = mode;
        this.context = context;
        this.state = state;
    }

    public Object invoke() {
        Context context;
        Boolean boxed;
        boolean canDraw;
        switch(this.mode) {
            case 0:
                return PermissionCheckScreenKt$PermissionCheckScreen$4$1$2$1$2.runBatteryAction(this.context, this.state);
            case 1:
                context = this.context;
                // The state is written before returning, so the UI state and the caller get the
                // same answer. The boolean comes back boxed as a Boolean because invoke returns
                // Object.
                canDraw = Settings.canDrawOverlays(context);
                boxed = canDraw;
                this.state.setValue(boxed);
                return canDraw;
            default:
                context = this.context;
                canDraw = Settings.canDrawOverlays(context);
                boxed = canDraw;
                this.state.setValue(boxed);
                return canDraw;
        }
    }
}
