/*
 * Replays an ExitRunningButton composable with stored text, a click callback and a modifier. Kind
 * 0 uses the RunningActiveViewKt version, and any other kind uses the RunningModeScreenKt version.
 * The boxed Int argument is unboxed only to check its type.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RunningStateLambda implements Function2 {
    public final int kind;
    public final String text;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int changedFlags;

    /**
     * The fourth parameter is the flags word and the fifth is kind, so callers must pass them in
     * that order.
     */
    public RunningStateLambda(String str, Function0 function0, Modifier modifier, int i, int i2) {
        this.kind = i2;
        this.text = str;
        this.onClick = function0;
        this.modifier = modifier;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        Function0 function0 = this.onClick;
        Modifier modifier = this.modifier;
        String str = this.text;
        // Both branches forward the same text, callback and modifier, with bit 0 set on the flags,
        // so 0 becomes 1.
        switch (i) {
            case 0:
                RunningActiveViewKt.ExitRunningButton(str, function0, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
            default:
                RunningModeScreenKt.ExitRunningButton(str, function0, modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
