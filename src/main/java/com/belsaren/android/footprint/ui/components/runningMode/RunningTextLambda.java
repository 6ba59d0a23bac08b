/*
 * Replays RunningModeScreenKt.ActionButtonWithIconHorizontal with a stored icon int, a label, a
 * click callback and two colors held as longs. The Composer is taken from the first argument.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RunningTextLambda implements Function2 {
    public final int icon;
    public final String label;
    public final Function0 onClick;
    public final long backgroundColor;
    public final long contentColor;
    public final int changedFlags;

    public RunningTextLambda(int i, String str, Function0 function0, long j, long j2, int i2) {
        this.icon = i;
        this.label = str;
        this.onClick = function0;
        this.backgroundColor = j;
        this.contentColor = j2;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The flags gain bit 0 before updateChangedFlags, so 12 becomes 13. The boxed Int argument
        // only has to be a Number.
        RunningModeScreenKt.ActionButtonWithIconHorizontal(this.icon, this.label, this.onClick, this.backgroundColor, this.contentColor, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
