/*
 * Holds a Function0 and a mode, and when called with a Composer draws one of two screens, handing
 * the action to it. Mode 0 draws the BLE permission prompt. Any other mode draws the permission
 * check screen.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableFlagAdapter implements Function2 {

    public final int mode;
    public final Function0 action;
    public final int changedFlags;

    public ComposableFlagAdapter(int changedFlags, int mode, Function0 action) {
        this.mode = mode;
        this.action = action;
        this.changedFlags = changedFlags;
    }

    public Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer)composerArg;
        ((Number)changedArg).intValue();
        switch(this.mode) {
            case 0:
                // The flags passed on are the captured ones with bit 0 set before
                // updateChangedFlags, so 2 becomes 3. The default branch follows the same rule.
                BleLabScreenKt.permissionPrompt(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                PermissionCheckScreenKt.permissionCheckScreen(this.action, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
