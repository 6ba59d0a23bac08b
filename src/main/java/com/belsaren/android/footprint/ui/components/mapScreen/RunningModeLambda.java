/*
 * Replays one of three small setting composables with captured arguments, chosen by mode. Mode 0
 * draws ConfigPanelComposables.ColorSelectionItem, mode 1 draws
 * RunningSettingsSheetKt.ColorSelectionItem, and every other mode draws
 * RunningSettingsSheetKt.SettingsSwitch. The onClick and modifier fields change type with the
 * mode, and invoke casts them to match.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.runningMode.RunningSettingsSheetKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RunningModeLambda implements Function2 {
    public final long duration;
    public final Object onClick;
    public final int mode;
    public final Object modifier;
    public final boolean enabled;
    public final int changedFlags;


    /**
     * Callers pass mode 0 or 1 here, because the default branch expects onClick to hold a String
     * and modifier a Function1.
     */
    public RunningModeLambda(long duration, boolean z, Function0 function0, Modifier modifier, int i, int mode) {
        this.mode = mode;
        this.duration = duration;
        this.enabled = z;
        this.onClick = function0;
        this.modifier = modifier;
        this.changedFlags = i;
    }

    /**
     * Fixes mode 2: the label String goes into onClick and the Function1 into modifier, matching
     * the casts in the default branch.
     */
    public RunningModeLambda(String str, boolean z, long j, Function1 function1, int i) {
        this.mode = 2;
        this.onClick = str;
        this.enabled = z;
        this.duration = j;
        this.modifier = function1;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        switch (mode) {
            case 0:
                // Both ColorSelectionItem variants take the same argument order, with the long
                // field first. The stored flags get bit 0 set, e.g. 2 becomes 3, before
                // updateChangedFlags.
                int iUpdateChangedFlags = this.changedFlags | 1;
                Composer composer2 = (Composer) composer;
                ConfigPanelComposables.ColorSelectionItem(this.duration, this.enabled, (Function0) this.onClick, (Modifier) this.modifier, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags));
                return Unit.INSTANCE;
            case 1:
                int iUpdateChangedFlags2 = this.changedFlags | 1;
                Composer composer3 = (Composer) composer;
                RunningSettingsSheetKt.ColorSelectionItem(this.duration, this.enabled, (Function0) this.onClick, (Modifier) this.modifier, composer3, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags2));
                return Unit.INSTANCE;
            default:
                int iUpdateChangedFlags3 = this.changedFlags | 1;
                Composer composer4 = (Composer) composer;
                RunningSettingsSheetKt.SettingsSwitch((String) this.onClick, this.enabled, this.duration, (Function1) this.modifier, composer4, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags3));
                return Unit.INSTANCE;
        }
    }
}
