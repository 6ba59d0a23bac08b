/*
 * Restarts a composable that takes one string line. Mode 0 re-runs the log viewer's LogLineItem
 * and any other mode re-runs the timeline's durationBadge. Both get the Composer from the first
 * argument and the captured changed flags with the low bit set.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.mapScreen.recorder.TimelineComponentsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LogViewerComposableWrapper implements Function2 {
    // Selects which composable this instance recomposes
    public final int mode;
    public final String $line;
    public final int $$changed;

    public LogViewerComposableWrapper(String str, int i, int i2) {
        this.mode = i2;
        this.$line = str;
        // The constructor takes (line, flags, mode). Swapping the two int arguments would make the
        // flags value choose the composable.
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object path, Object color) {
        Composer composer = (Composer) path;
        ((Integer) color).intValue();
        switch (this.mode) {
            case 0:
                LogViewerScreenKt.LogLineItem(composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$line);
                return Unit.INSTANCE;
            default:
                TimelineComponentsKt.durationBadge(composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$line);
                return Unit.INSTANCE;
        }
    }
}
