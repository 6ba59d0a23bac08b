/*
 * Replays RunningModeScreenKt.RunningModeStartView with nine stored arguments: visibility, four
 * click callbacks, a two-argument session-selection callback, the latest session record, a session
 * count and a modifier. invoke casts its first argument to Composer, unboxes the second only to
 * check that it is a Number, and returns Unit.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.model.RunningDataRealmModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RunningActionsLambda implements Function2 {
    public final boolean visible;
    public final Function0 onStartClick;
    public final Function0 onRecordsClick;
    public final Function0 onSettingsClick;
    public final Function0 onExitClick;
    public final Function2 onSessionSelected;
    public final RunningDataRealmModel latestSession;
    public final int sessionCount;
    /**
     * The field is typed as Modifier.Companion, so it can hold only the companion modifier itself
     * and not a chained modifier.
     */
    public final Modifier.Companion modifier;
    public final int changedFlags;

    public RunningActionsLambda(boolean z, Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function2 function2, RunningDataRealmModel runningDataRealmModel, int i, Modifier.Companion companion, int i2) {
        this.visible = z;
        this.onStartClick = function0;
        this.onRecordsClick = function02;
        this.onSettingsClick = function03;
        this.onExitClick = function04;
        this.onSessionSelected = function2;
        this.latestSession = runningDataRealmModel;
        this.sessionCount = i;
        this.modifier = companion;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Number) obj2).intValue();
        // The flags are forwarded with bit 0 set, so 16 becomes 17, after which updateChangedFlags
        // adjusts them.
        RunningModeScreenKt.RunningModeStartView(this.visible, this.onStartClick, this.onRecordsClick, this.onSettingsClick, this.onExitClick, this.onSessionSelected, this.latestSession, this.sessionCount, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
