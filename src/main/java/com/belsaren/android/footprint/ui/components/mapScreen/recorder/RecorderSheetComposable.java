/*
 * Replays RecorderControls.transportModeRow as a Function2 of Composer and Integer. It captures an
 * enabled flag, the current TransportMode, a ThemeConfig, a mode-selected callback, a close
 * callback, the sessionState object and a flags word. Each invoke casts the Composer, requires the
 * second argument to be an Integer, rebuilds the changed flags and forwards the captured values in
 * order. Both switch branches make the same call, so any caseIndex draws the same row.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode;

import theme.ThemeConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class RecorderSheetComposable implements Function2 {
    public final int caseIndex;
    public final boolean enabled;
    public final TransportMode mode;
    public final ThemeConfig data;
    public final Function1 onModeSelected;
    public final Function0 onClose;
    public final n sessionState;
    public final int flags;

    public RecorderSheetComposable(boolean enabled, TransportMode mode, ThemeConfig data, Function1 onModeSelected, Function0 onClose, n sessionState, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.enabled = enabled;
        this.mode = mode;
        this.data = data;
        this.onModeSelected = onModeSelected;
        this.onClose = onClose;
        this.sessionState = sessionState;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (this.caseIndex) {
            case 0: {
                Composer $composer = (Composer) arg1;
                ((Integer) arg2).getClass();
                // flags is final, so every invoke sends transportModeRow the same $changed value,
                // always with bit 0 set.
                int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
                Function0 onClose = this.onClose;
                n sessionState = this.sessionState;
                // onModeSelected and onClose are only forwarded and never called by this class, so
                // when they run is decided by transportModeRow.
                RecorderControls.transportModeRow(this.enabled, this.mode, this.data, this.onModeSelected, onClose, sessionState, $composer, $changed);
                return Unit.INSTANCE;
            }
            // Reached for any caseIndex other than 0, and its body matches case 0 line for line.
            default: {
                Composer $composer = (Composer) arg1;
                ((Integer) arg2).getClass();
                int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
                Function0 onClose = this.onClose;
                n sessionState = this.sessionState;
                RecorderControls.transportModeRow(this.enabled, this.mode, this.data, this.onModeSelected, onClose, sessionState, $composer, $changed);
                return Unit.INSTANCE;
            }
        }
    }
}
