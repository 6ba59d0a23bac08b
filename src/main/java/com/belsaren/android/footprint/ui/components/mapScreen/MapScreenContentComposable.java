/*
 * Re-invokes CustomTimeRangeSelector with the arguments captured at construction, so the call can
 * be used as a Function2 taking a Composer and an Integer. Each captured field is passed through
 * unchanged in constructor order. Only the Composer, taken from the first invoke argument, and the
 * changed flags, rebuilt from the stored word, are computed at call time. The second argument must
 * be a non-null Integer, but its value is not used.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class MapScreenContentComposable implements Function2 {
    public final long colorA;
    public final long colorB;
    public final MapLayerModel params;
    public final n stateHolder;
    public final Function2 content;
    public final Function0 onBack;
    public final Function0 onSave;
    public final Function0 onDelete;
    public final Function0 onDismiss;
    public final Modifier.Companion modifier;
    public final int flags;

    public MapScreenContentComposable(long colorA, long colorB, MapLayerModel params, n stateHolder, Function2 content, Function0 onBack, Function0 onSave, Function0 onDelete, Function0 onDismiss, Modifier.Companion modifier, int flags) {
        this.colorA = colorA;
        this.colorB = colorB;
        this.params = params;
        this.stateHolder = stateHolder;
        this.content = content;
        this.onBack = onBack;
        this.onSave = onSave;
        this.onDelete = onDelete;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        // Bit 0 is always ORed into the stored flags before
        // RecomposeScopeImplKt.updateChangedFlags, so the callee never receives that bit clear.
        // Because flags is final, repeated invokes produce the same value.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        Function0 onDismiss = this.onDismiss;
        Modifier.Companion modifier = this.modifier;
        // colorA and colorB are adjacent longs, and onBack, onSave, onDelete and onDismiss are all
        // Function0. Swapping any of them would still compile, so their order must be checked
        // against CustomTimeRangeSelector's parameters by hand.
        CustomTimeRangeSelectorKt.CustomTimeRangeSelector(this.colorA, this.colorB, this.params, this.stateHolder, this.content, this.onBack, this.onSave, this.onDelete, onDismiss, modifier, $composer, $changed);
        return Unit.INSTANCE;
    }
}
