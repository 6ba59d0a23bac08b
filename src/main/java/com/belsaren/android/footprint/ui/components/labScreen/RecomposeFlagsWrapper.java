/*
 * Re-invokes the StatusCard composable with its captured connection flag and text when Compose
 * restarts that scope. The Composer comes from the first invoke argument; the second, an Integer,
 * is only unboxed.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RecomposeFlagsWrapper implements Function2 {
    public final boolean $isConnected;
    public final String $text;
    public final int $$changed;

    public RecomposeFlagsWrapper(int i, String str, boolean z) {
        this.$isConnected = z;
        this.$text = str;
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // This uses the same flag handling as the card wrappers: the stored flags with the low bit
        // set, passed through updateChangedFlags.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
        LabScreenComponentsKt.StatusCard(this.$isConnected, this.$text, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
