/*
 * Plays the long-press haptic feedback and then runs a callback, packaged as a no-argument Kotlin
 * action. All four branches perform exactly the same two steps, so the mode value changes nothing
 * observable here.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.ui.hapticfeedback.HapticFeedback;
import androidx.compose.ui.hapticfeedback.HapticFeedbackType;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LongPressHapticAction implements Function0 {
    public final int mode;
    public final HapticFeedback hapticFeedback;
    /**
     * Runs after the feedback on every invoke; its return value is discarded and Unit is returned
     * instead.
     */
    public final Function0 callback;

    public LongPressHapticAction(HapticFeedback hapticFeedback, Function0 callback, int mode) {
        this.mode = mode;
        this.hapticFeedback = hapticFeedback;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The feedback is triggered before the callback, so it has already fired by the
                // time the callback runs, whatever the callback then does.
                this.hapticFeedback.performHapticFeedback_CdsT49E(HapticFeedbackType.Companion.getLongPress_5zf0vsI());
                this.callback.invoke();
                return Unit.INSTANCE;
            case 1:
                this.hapticFeedback.performHapticFeedback_CdsT49E(HapticFeedbackType.Companion.getLongPress_5zf0vsI());
                this.callback.invoke();
                return Unit.INSTANCE;
            case 2:
                this.hapticFeedback.performHapticFeedback_CdsT49E(HapticFeedbackType.Companion.getLongPress_5zf0vsI());
                this.callback.invoke();
                return Unit.INSTANCE;
            default:
                this.hapticFeedback.performHapticFeedback_CdsT49E(HapticFeedbackType.Companion.getLongPress_5zf0vsI());
                this.callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
