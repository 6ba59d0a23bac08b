/*
 * Adapts eight screen composables that share the (onBack, modifier) signature to Function2, so one
 * class can stand in for any of them when drawn with a Composer. The mode picks the screen: 0 BLE
 * lab, 1 floating monitor settings, 2 GMS experiment, 3 lab, 4 night low power mode, 5 status bar
 * monitor settings, 6 Wi-Fi auto GPS. Any other value picks the log viewer.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.logViewer.LogViewerScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenComposableAdapter implements Function2 {

    public final int mode;
    public final Function0 onBack;
    /**
     * Typed as Modifier.Companion, so only the companion modifier itself can be passed on to the
     * screen.
     */
    public final Modifier.Companion modifier;
    public final int changedFlags;

    /**
     * mode is not range checked, so any value outside 0 to 6 renders the log viewer.
     */
    public ScreenComposableAdapter(Function0 onBack, Modifier.Companion modifier, int changedFlags, int mode) {
        this.mode = mode;
        this.onBack = onBack;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    public Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer)composerArg;
        ((Number)changedArg).intValue();
        switch(this.mode) {
            case 0:
                // Every branch forwards the same onBack and modifier. changedFlags gets bit 0 set
                // before updateChangedFlags, so 8 becomes 9.
                BleLabScreenKt.bleLabScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                FloatingMonitorSettingsComposables.FloatingMonitorSettingsScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                LabScreenComponentsKt.GoogleServicesExperimentScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 3:
                LabScreenKt.LabScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 4:
                NightLowPowerModeScreenKt.NightLowPowerModeScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 5:
                StatusBarMonitorSettingsScreenKt.StatusBarMonitorSettingsScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 6:
                WifiAutoGpsScreenHelper.WifiAutoGpsScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                LogViewerScreenKt.LogViewerScreen(this.onBack, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
