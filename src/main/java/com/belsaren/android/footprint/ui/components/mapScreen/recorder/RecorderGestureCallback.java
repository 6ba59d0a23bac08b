/*
 * Routes a one-argument callback to one of two handlers, each receiving the same two captured
 * MutableState objects plus the argument. With caseIndex 0 the argument is cast to Animatable and
 * goes to the expanded-sheet animation-update handler. Any other index casts it to Offset and goes
 * to the stay-row press handler. The handler's return value is returned unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.animation.core.Animatable;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;

import kotlin.jvm.functions.Function1;

public final class RecorderGestureCallback implements Function1 {
    public final int caseIndex;
    public final MutableState first;
    public final MutableState second;

    public RecorderGestureCallback(MutableState first, MutableState second, int caseIndex) {
        this.caseIndex = caseIndex;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (this.caseIndex) {
            case 0: {
                Animatable animatable = (Animatable) arg;
                return RecorderPanelKt$RecorderExpandedSheet$11$1.onAnimationUpdate(this.first, this.second, animatable);
            }
            // Callers must pair the index with the matching argument type. An Offset sent to case
            // 0, or an Animatable sent here, throws ClassCastException.
            default: {
                Offset offset = (Offset) arg;
                return TimelineComponentsKt$StayRow$5$1$1$1.onPress(this.first, this.second, offset);
            }
        }
    }
}
