/*
 * Restarts a card composable with the arguments captured at its first call, in the Function2
 * (Composer, Integer) shape Compose uses for restart callbacks. Mode 0 re-runs the lab screen's
 * ExperimentCard and any other mode re-runs the settings screen's FunctionCard. Both receive the
 * same title, subtitle, status value and click callback.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.settingScreen.SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabItemComposableWrapper implements Function2 {
    // Selects which composable this instance recomposes
    public final int mode;
    public final String $title;
    public final String $subtitle;
    public final long $status;
    public final Function0 $onClick;
    /**
     * These are the changed flags from the original call. Every restart reuses them instead of the
     * Integer passed to invoke.
     */
    public final int $$changed;

    public LabItemComposableWrapper(String str, String str2, long j, Function0 function0, int i, int i2) {
        this.mode = i2;
        this.$title = str;
        this.$subtitle = str2;
        this.$status = j;
        this.$onClick = function0;
        this.$$changed = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object path, Object color) {
        switch (this.mode) {
            case 0: {
                Composer composer = (Composer) path;
                ((Integer) color).intValue();
                // The stored flags get their low bit ORed in before going through
                // updateChangedFlags. The incoming Integer is unboxed but otherwise ignored.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                LabScreenKt.ExperimentCard(this.$title, this.$subtitle, this.$status, this.$onClick, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer2 = (Composer) path;
                ((Integer) color).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);
                SettingsScreenKt.FunctionCard(this.$title, this.$subtitle, this.$status, this.$onClick, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
            }
        }
    }
}
