/*
 * Holds a Bitmap, a Modifier and two ints, and when invoked with a Composer it repeats a
 * ShareDialogKt.PosterCard call with those stored values. The second invoke argument is only
 * unboxed, and the changed flags are rebuilt from $addUserPoi instead.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class MapBitmapComposable implements Function2 {
    public final int mode;
    public final Bitmap lt;
    public final Modifier $state;
    public final int $addUserPoi;

    public MapBitmapComposable(final Bitmap lt, final Modifier $state, final int $addUserPoi, final int mode) {
        this.mode = mode;
        this.lt = lt;
        this.$state = $state;
        this.$addUserPoi = $addUserPoi;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final int mode = this.mode;
        final Composer composer = (Composer) o;
        ((Number) o2).intValue();
        // Every value of mode, 0 or any other, reaches the same PosterCard call with the same
        // arguments, so mode does not change the result.
        switch (mode) {
            case 0: {
                // Bit 0 is OR-ed into the stored flags before
                // RecomposeScopeImplKt.updateChangedFlags normalises them: an $addUserPoi of 4
                // goes in as 5, and 5 stays 5.
                final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$addUserPoi | 0x1);
                ShareDialogKt.PosterCard(this.lt, this.$state, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$addUserPoi | 0x1);
                ShareDialogKt.PosterCard(this.lt, this.$state, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
