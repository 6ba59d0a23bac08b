/*
 * Updates a visibility MutableState as a no-argument callback. Kind 0 sets it to true. Any other
 * kind writes the negation of what FavoriteVisibility.isVisible reports for that same state.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ToggleStateAction implements Function0 {
    public final int kind;
    public final MutableState visibleState;

    public ToggleStateAction(MutableState visibleState, int kind) {
        this.kind = kind;
        this.visibleState = visibleState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                this.visibleState.setValue(Boolean.TRUE);
                return Unit.INSTANCE;
            default:
                MutableState visibleState = this.visibleState;
                // The new value comes from the state's current reading, so the result of each call
                // depends on what isVisible reports at that moment.
                visibleState.setValue(!FavoriteVisibility.isVisible(visibleState));
                return Unit.INSTANCE;
        }
    }
}
