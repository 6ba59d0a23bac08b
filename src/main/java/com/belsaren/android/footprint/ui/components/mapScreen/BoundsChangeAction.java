/*
 * Wraps a callback and a Compose state holder as a no-argument action whose behaviour depends on
 * mode. Modes 0 to 4 hand both to a named click or toggle handler, while any other mode forwards
 * the state's current value to the callback itself.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Rect;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BoundsChangeAction implements Function0 {
    public final int mode;
    public final Function1 onBoundsChanged;
    public final MutableState boundsState;

    public BoundsChangeAction(Function1 onBoundsChanged, MutableState boundsState, int mode) {
        this.mode = mode;
        this.onBoundsChanged = onBoundsChanged;
        this.boundsState = boundsState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return ConfigPanelKt$ConfigPanel$15$1$1$10.onClick(this.onBoundsChanged, this.boundsState);
            case 1:
                return ConfigPanelKt$ConfigPanel$15$1$1$11.onClick(this.onBoundsChanged, this.boundsState);
            case 2:
                // Modes 0 and 1 map to handlers 10 and 11, and modes 2 and 3 map to handlers 8 and
                // 9, so the mode numbers do not follow the handler numbering.
                return ConfigPanelKt$ConfigPanel$15$1$1$8.onClick(this.onBoundsChanged, this.boundsState);
            case 3:
                return ConfigPanelKt$ConfigPanel$15$1$1$9.onClick(this.onBoundsChanged, this.boundsState);
            case 4:
                return MapCurrentStateInfoCardKt$MapCurrentStateInfoCard$3.toggleExpanded(this.onBoundsChanged, this.boundsState);
            default:
                // The value is read at invoke time rather than at construction, so the callback
                // sees the latest bounds. The cast fails if the state holds anything other than a
                // Rect, while a null value is passed through unchanged.
                Rect rect = (Rect) this.boundsState.getValue();
                this.onBoundsChanged.invoke(rect);
                return Unit.INSTANCE;
        }
    }
}
