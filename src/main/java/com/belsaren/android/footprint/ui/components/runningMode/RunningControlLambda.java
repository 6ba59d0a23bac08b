/*
 * Reinvokes RunningActiveViewKt.RunningActiveView with a stored active flag, two long values, a
 * count, an enabled flag, two click callbacks and the companion modifier. The constructor copies
 * its nine parameters unchanged. invoke adds only the Composer and the flags with bit 0 set.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RunningControlLambda implements Function2 {
    public final boolean active;
    public final Function0 onPrimaryClick;
    public final long startTime;
    public final long elapsedTime;
    public final int count;
    public final boolean secondaryEnabled;
    public final Function0 onSecondaryClick;
    /**
     * The field is typed as Modifier.Companion, so only the companion modifier can be stored here.
     */
    public final Modifier.Companion modifier;
    public final int changedFlags;

    public RunningControlLambda(boolean z, Function0 function0, long j, long j2, int i, boolean z2, Function0 function02, Modifier.Companion companion, int i2) {
        this.active = z;
        this.onPrimaryClick = function0;
        this.startTime = j;
        this.elapsedTime = j2;
        this.count = i;
        this.secondaryEnabled = z2;
        this.onSecondaryClick = function02;
        this.modifier = companion;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // Flags such as 2 are passed as 3, and updateChangedFlags then adjusts the result before
        // the composable receives it.
        RunningActiveViewKt.RunningActiveView(this.active, this.onPrimaryClick, this.startTime, this.elapsedTime, this.count, this.secondaryEnabled, this.onSecondaryClick, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
