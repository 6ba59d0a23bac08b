/*
 * Carries a globe view's shared animation state into a per-frame callback. Each call unboxes a
 * Long frame time and passes it to one of two frame handlers. With it go the same start time, last
 * frame time, frame count, drag, rotation, tilt, velocity, initial rotation, rotation listener and
 * zoom. The handlers hold all the logic, and this class only keeps references to the caller's
 * state objects. Any writes the handlers make are therefore seen by whoever created those states.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class GlobeStateLambda implements Function1 {
    // Selects which globe view's frame callback this instance runs.
    public final int type;
    public final MutableLongState startTimeState;
    public final MutableLongState lastFrameTimeState;
    public final MutableIntState frameCountState;
    public final MutableState dragState;
    public final MutableFloatState rotationState;
    public final MutableFloatState tiltState;
    public final MutableFloatState velocityState;
    public final Float initialRotation;
    public final Function1 onRotationChange;
    public final MutableFloatState zoomState;

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int type = this.type;
        // The argument must be a Long. Any other type throws ClassCastException, and null throws
        // NullPointerException when it is unboxed.
        long frameTime = (Long) obj;
        Function1 onRotationChange = this.onRotationChange;
        MutableFloatState zoomState = this.zoomState;
        switch (type) {
            case 0:
                return PixelWorldGlobeViewKt$PixelWorldGlobeView$2$1.onFrame(this.startTimeState, this.lastFrameTimeState, this.frameCountState, this.dragState, this.rotationState, this.tiltState, this.velocityState, this.initialRotation, onRotationChange, zoomState, frameTime);
            // Every type other than 0 goes to the region-outline handler, so the constructor must
            // receive 0 to drive the pixel-world globe.
            default:
                return RegionOutlineGlobeViewKt$RegionOutlineGlobeView$4$1.onFrameTick(this.startTimeState, this.lastFrameTimeState, this.frameCountState, this.dragState, this.rotationState, this.tiltState, this.velocityState, this.initialRotation, onRotationChange, zoomState, frameTime);
        }
    }

    public GlobeStateLambda(MutableLongState startTimeState, MutableLongState lastFrameTimeState, MutableIntState frameCountState, MutableState dragState, MutableFloatState rotationState, MutableFloatState tiltState, MutableFloatState velocityState, Float initialRotation, Function1 onRotationChange, MutableFloatState zoomState, int type) {
        this.type = type;
        this.startTimeState = startTimeState;
        this.lastFrameTimeState = lastFrameTimeState;
        this.frameCountState = frameCountState;
        this.dragState = dragState;
        this.rotationState = rotationState;
        this.tiltState = tiltState;
        this.velocityState = velocityState;
        this.initialRotation = initialRotation;
        this.onRotationChange = onRotationChange;
        this.zoomState = zoomState;
    }
}
