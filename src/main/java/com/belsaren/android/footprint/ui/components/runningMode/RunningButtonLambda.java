/*
 * Replays one of two FunctionButtonsSection composables with the same three click callbacks. Kind
 * chooses between the running-mode version and the settings-screen version. The Composer comes
 * from the first argument, and the stored flags are forwarded with bit 0 set.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RunningButtonLambda implements Function2 {
    public final int kind;
    public final Function0 onLeftClick;
    public final Function0 onCenterClick;
    public final Function0 onRightClick;
    public final int changedFlags;

    /**
     * The fourth parameter is the flags word and the fifth is kind, which is the reverse of the
     * field order. Swapping them at a call site changes which composable is drawn and which flags
     * it receives.
     */
    public RunningButtonLambda(Function0 function0, Function0 function02, Function0 function03, int i, int i2) {
        this.kind = i2;
        this.onLeftClick = function0;
        this.onCenterClick = function02;
        this.onRightClick = function03;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Composer composer = (Composer) obj;
        Integer num = (Integer) obj2;
        // Kind 0 draws RunningModeScreenKt's section, and any other value draws
        // SettingsScreenKt's. Both branches fail on a null second argument, through intValue or
        // getClass, and on a non-Integer through the cast above.
        switch (i) {
            case 0:
                num.intValue();
                RunningModeScreenKt.FunctionButtonsSection(this.onLeftClick, this.onCenterClick, this.onRightClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
            default:
                num.getClass();
                com.belsaren.android.footprint.ui.components.settingScreen.SettingsScreenKt.FunctionButtonsSection(this.onLeftClick, this.onCenterClick, this.onRightClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
