/*
 * Serves as a one-argument callback for a boolean toggle. Each call unboxes the argument and
 * writes it into the captured Compose state, so the switch shows the new value at once. It then
 * writes the same value to the shared PrefsStore instance. The caseIndex fixed at construction
 * picks the preference: 0 is auto exit, 1 is keep screen on, and any other value is auto show
 * floating window. In every branch the state write comes before the preference write.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.MutableState;

import app.prefs.PrefsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Stores a toggled running-mode setting in the UI state and persists it through the
// PrefsStore property delegate selected by caseIndex.
public final class BooleanSettingSetter implements Function1 {
    /**
     * Set once per instance. Every value other than 0 and 1, such as 2 or -1, falls to the
     * floating-window branch.
     */
    public final int caseIndex;
    public final MutableState state;

    public BooleanSettingSetter(MutableState state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.state = state;
    }

    @Override
    public final Object invoke(Object enabled) {
        switch (this.caseIndex) {
            case 0:
                {
                // The argument must be a non-null Boolean; anything else throws here, before
                // either the state or the preference is touched.
                boolean value = ((Boolean) enabled).booleanValue();
                this.state.setValue(Boolean.valueOf(value));
                PrefsStore sharedInstance = PrefsStore.Companion.getSharedInstance();
                sharedInstance.setRunningAutoExit(value);
                // Unit.INSTANCE is what a Kotlin Function1 returning Unit must hand back to its
                // caller.
                return Unit.INSTANCE;
                }
            case 1:
                {
                boolean value = ((Boolean) enabled).booleanValue();
                this.state.setValue(Boolean.valueOf(value));
                PrefsStore sharedInstance = PrefsStore.Companion.getSharedInstance();
                sharedInstance.setRunningKeepScreenOn(value);
                return Unit.INSTANCE;
                }
            default:
                {
                boolean value = ((Boolean) enabled).booleanValue();
                this.state.setValue(Boolean.valueOf(value));
                PrefsStore sharedInstance = PrefsStore.Companion.getSharedInstance();
                sharedInstance.setRunningAutoShowFloatingWindow(value);
                return Unit.INSTANCE;
                }
        }
    }
}
