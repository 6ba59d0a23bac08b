/*
 * Adapts RecorderControls.actionBar to a Function2 of Composer and Integer by capturing all of its
 * arguments, plus a flags word and a caseIndex. On invoke it casts the first argument to Composer
 * and requires the second to be an Integer. It then rebuilds the changed flags with bit 0 set and
 * calls actionBar with the captured values in their declared order. Both switch branches make the
 * same call, so caseIndex does not change what is drawn.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import theme.ThemeConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class RecorderActionBarComposable implements Function2 {
    public final int caseIndex;
    public final boolean enabled;
    public final ThemeConfig data;
    public final n sessionState;
    public final long time;
    public final Function0 onPrimaryClick;
    public final Function0 onSecondaryClick;
    public final Function0 onTertiaryClick;
    public final int flags;

    public RecorderActionBarComposable(boolean enabled, ThemeConfig data, n sessionState, long time, Function0 onPrimaryClick, Function0 onSecondaryClick, Function0 onTertiaryClick, int flags, int caseIndex) {
        this.caseIndex = caseIndex;
        this.enabled = enabled;
        this.data = data;
        this.sessionState = sessionState;
        this.time = time;
        this.onPrimaryClick = onPrimaryClick;
        this.onSecondaryClick = onSecondaryClick;
        this.onTertiaryClick = onTertiaryClick;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (this.caseIndex) {
            case 0: {
                Composer $composer = (Composer) arg1;
                ((Integer) arg2).getClass();
                // flags is final, so every invoke derives the same $changed value from it, always
                // with bit 0 set.
                int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
                Function0 onSecondaryClick = this.onSecondaryClick;
                Function0 onTertiaryClick = this.onTertiaryClick;
                // The time value and the three click callbacks are only forwarded. This class
                // never calls them itself, so when they fire is decided by actionBar.
                RecorderControls.actionBar(this.enabled, this.data, this.sessionState, this.time, this.onPrimaryClick, onSecondaryClick, onTertiaryClick, $composer, $changed);
                return Unit.INSTANCE;
            }
            // Reached for every caseIndex other than 0, and its body matches case 0 line for line.
            default: {
                Composer $composer = (Composer) arg1;
                ((Integer) arg2).getClass();
                int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
                Function0 onSecondaryClick = this.onSecondaryClick;
                Function0 onTertiaryClick = this.onTertiaryClick;
                RecorderControls.actionBar(this.enabled, this.data, this.sessionState, this.time, this.onPrimaryClick, onSecondaryClick, onTertiaryClick, $composer, $changed);
                return Unit.INSTANCE;
            }
        }
    }
}
