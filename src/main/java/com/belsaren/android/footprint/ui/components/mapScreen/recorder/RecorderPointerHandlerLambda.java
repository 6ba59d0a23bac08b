/*
 * Packs three different single-argument handlers into one Function1, and kind chooses which
 * handler receives the stored scope, the stored state and the invocation argument. Each branch
 * casts all three values to the types its handler expects.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputScope;

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint;
import com.belsaren.android.footprint.ui.components.mapScreen.TransportMode;

import kotlin.jvm.functions.Function1;

public final class RecorderPointerHandlerLambda implements Function1 {
    // Selects which of the three lambda bodies this instance runs.
    public final int kind;
    /**
     * The type depends on kind: a PointerInputScope for kind 0, and a Function1 callback for any
     * other kind.
     */
    public final Object scope;
    /**
     * The type depends on kind: a MutableFloatState for 0, a MutableState for 1, and a StayPoint
     * for any other value.
     */
    public final Object state;

    public RecorderPointerHandlerLambda(int i, Object obj, Object obj2) {
        this.kind = i;
        this.scope = obj;
        this.state = obj2;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any kind other than 0 or 1, including a negative one, takes the StayRow tap path. The
        // argument must then be an Offset.
        switch (this.kind) {
            case 0:
                return StayDurationEvaluationBarKt$StayDurationEvaluationBar$2$2$1.setProgressFromTap((PointerInputScope) this.scope, (MutableFloatState) this.state, (Offset) obj);
            case 1:
                return TimelineComponentsKt$MoveRow$3.selectTransportMode((Function1) this.scope, (MutableState) this.state, (TransportMode) obj);
            default:
                return TimelineComponentsKt$StayRow$5$1$1$1.handleTap((Function1) this.scope, (StayPoint) this.state, (Offset) obj);
        }
    }
}
