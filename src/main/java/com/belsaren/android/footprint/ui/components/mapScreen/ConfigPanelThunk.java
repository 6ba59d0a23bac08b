/*
 * Wraps one of two color-selection handlers as a no-argument function, capturing a long value, a
 * change callback and a MutableState at construction. Calling invoke passes those three captured
 * values to the track-color handler when caseIndex is 0, or to the photo-color handler otherwise,
 * and returns whatever that handler returns.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ConfigPanelThunk implements Function0 {
    public final int caseIndex;
    public final long value;
    public final Function1 onChange;
    public final MutableState state;

    public ConfigPanelThunk(long value, Function1 onChange, MutableState state, int caseIndex) {
        this.caseIndex = caseIndex;
        this.value = value;
        this.onChange = onChange;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.caseIndex) {
            case 0: {
                MutableState state = this.state;
                return ConfigPanelKt$ConfigPanel$15$1$1$6$1$1$1$1.onTrackColorSelected(this.value, this.onChange, state);
            }
            // Any caseIndex other than 0, not only 1, reaches the photo-color handler, which gets
            // the same three values in the same order.
            default: {
                MutableState state = this.state;
                return ConfigPanelKt$ConfigPanel$15$1$1$7$1$1$1$1.onPhotoColorSelected(this.value, this.onChange, state);
            }
        }
    }
}
