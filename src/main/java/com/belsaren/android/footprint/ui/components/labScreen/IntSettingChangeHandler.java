/*
 * Handles a chosen hour for the night mode setting in three steps. It writes the hour into the
 * screen's value state, persists it through the shared PrefsStore, then hides the dialog by
 * setting the visibility state to false. Mode 0 stores the start hour and any other mode the end
 * hour. Both branches run the same steps in the same order.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.MutableState;

import app.prefs.PrefsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class IntSettingChangeHandler implements Function1 {
    // 0 stores the night mode start hour, otherwise the end hour
    public final int mode;
    public final MutableState valueState;
    public final MutableState dialogVisibleState;

    public IntSettingChangeHandler(MutableState mutableState, MutableState mutableState2, int i) {
        this.mode = i;
        this.valueState = mutableState;
        this.dialogVisibleState = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be an Integer; any other type throws ClassCastException here, before
        // any state or preference changes.
        Integer hour = (Integer) obj;
        switch (this.mode) {
            case 0: {
                this.valueState.setValue(hour);
                PrefsStore prefsStore = PrefsStore.Companion.getSharedInstance();
                prefsStore.setNightModeStartHour(hour);
                this.dialogVisibleState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            default: {
                this.valueState.setValue(hour);
                PrefsStore prefsStore2 = PrefsStore.Companion.getSharedInstance();
                prefsStore2.setNightModeEndHour(hour);
                this.dialogVisibleState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            }
        }
    }
}
