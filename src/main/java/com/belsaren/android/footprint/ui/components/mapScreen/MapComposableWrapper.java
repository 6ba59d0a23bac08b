/*
 * Stores an icon resource id, a label, a long, a boolean and a Function0, and when invoked with a
 * Composer passes them to one of two item composables. Mode 0 renders through
 * ShareDialogKt.ShareIconItem, and any other mode through
 * TrajectoryShareCardDialogKt.shareButtonItem. Both calls take identical argument lists, and both
 * branches return Unit.INSTANCE.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class MapComposableWrapper implements Function2 {
    public final int mode;
    public final int iconRes;
    public final String text;
    /**
     * Receives the constructor's color argument and is passed third to both item calls.
     */
    public final long Canvas;
    /**
     * Receives the constructor's enabled argument and is passed fourth to both item calls.
     */
    public final boolean isDarkMode;
    public final Function0 captureState;
    /**
     * Raw changed flags; on each invocation bit 0 is set and the result is normalised.
     */
    public final int $$dirty1;

    public MapComposableWrapper(final int iconRes, final String text, final long color, final boolean enabled,
            final Function0 captureState, final int n2, final int mode) {
        this.mode = mode;
        this.iconRes = iconRes;
        this.text = text;
        this.Canvas = color;
        this.isDarkMode = enabled;
        this.captureState = captureState;
        this.$$dirty1 = n2;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.mode) {
            case 0: {
                final Composer composer = (Composer) o;
                ((Number) o2).intValue();
                // Casting happens inside each branch, so a wrong Composer or non-Number argument
                // throws ClassCastException whichever mode is stored.
                final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$dirty1 | 0x1);
                final boolean isDarkMode = this.isDarkMode;
                final Function0 captureState = this.captureState;
                ShareDialogKt.ShareIconItem(this.iconRes, this.text, this.Canvas, isDarkMode, captureState,
                        composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            // Covers mode 1 and every other non-zero value, negatives included.
            default: {
                final Composer composer = (Composer) o;
                ((Number) o2).intValue();
                final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$dirty1 | 0x1);
                final boolean isDarkMode = this.isDarkMode;
                final Function0 captureState = this.captureState;
                TrajectoryShareCardDialogKt.shareButtonItem(this.iconRes, this.text, this.Canvas, isDarkMode,
                        captureState, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
