/*
 * Replays RunningModeScreenKt.StatItemAligned with a stored value, unit and label text, two colors
 * held as longs, and a modifier. Each invocation draws the same item with whatever Composer is
 * passed.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RunningTitleLambda implements Function2 {
    public final String value;
    public final String unit;
    public final String label;
    public final long valueColor;
    public final long labelColor;
    public final Modifier modifier;
    public final int changedFlags;

    public RunningTitleLambda(String str, String str2, String str3, long j, long j2, Modifier modifier, int i) {
        this.value = str;
        this.unit = str2;
        this.label = str3;
        this.valueColor = j;
        this.labelColor = j2;
        this.modifier = modifier;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The forwarded flags have bit 0 set, so 6 becomes 7, and then pass through
        // updateChangedFlags. The stored field is left as it was.
        RunningModeScreenKt.StatItemAligned(this.value, this.unit, this.label, this.valueColor, this.labelColor, this.modifier, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
