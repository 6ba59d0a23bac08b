/*
 * Holds the arguments of one yearItem call so Compose can run it again when its scope restarts.
 * Invoke passes them back unchanged, together with the composer it is given.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import theme.ThemeConfig;

/**
 * yearItem 的重组回调
 */
public final class ComposeCallWrapper implements Function2 {
    public final boolean enabled;
    public final int flags;
    public final ThemeConfig state;
    public final Function0<Unit> onClick;
    public final int changedBits;

    public ComposeCallWrapper(int flags, boolean enabled, ThemeConfig state,
            Function0<Unit> onClick, int changedBits) {
        this.flags = flags;
        this.enabled = enabled;
        this.state = state;
        this.onClick = onClick;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // The saved bits are ORed with 1, which is Compose's force flag in bit 0, so the restarted
        // call is not skipped. They then go through updateChangedFlags. The Int that Compose
        // passes to invoke is not read.
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
        DetailDataPanelKt.yearItem(flags, enabled, state, onClick, composer, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
