/*
 * A no-argument action that writes one Boolean MutableState, with mode picking the operation. Mode
 * 0 delegates to toggleRecorderExpanded, modes 1 to 3 set the state to false, and modes 4 and 5 go
 * through MapToggleHelper.setFlag with true and false. The remaining modes invert the current
 * value, read either directly or through a readFlag helper from ShareDialogKt or
 * TrajectoryShareCardDialogKt.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class StateToggleAction implements Function0 {
    public final int mode;
    public final MutableState $captureState;

    public StateToggleAction(final MutableState captureState, final int mode) {
        this.mode = mode;
        this.$captureState = captureState;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            // Only this branch returns the helper's own result; every other branch returns
            // Unit.INSTANCE.
            case 0:
                return MapContentViewKt$MapContentView$19$4.toggleRecorderExpanded(this.$captureState);
            // Modes 1, 2 and 3 are identical: each writes false whatever the current value, so
            // repeated calls leave it false.
            case 1:
                this.$captureState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 2:
                this.$captureState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 3:
                this.$captureState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
            case 4:
                // Modes 4 and 5 differ only in the flag passed, true for 4 and false for 5.
                MapToggleHelper.setFlag(this.$captureState, true);
                return Unit.INSTANCE;
            case 5:
                MapToggleHelper.setFlag(this.$captureState, false);
                return Unit.INSTANCE;
            // Modes 6 and 8 negate what ShareDialogKt.readFlag reports; modes 10 and 12 do the
            // same through TrajectoryShareCardDialogKt.readFlag.
            case 6: {
                MutableState state = this.$captureState;
                state.setValue(!ShareDialogKt.readFlag(state));
                return Unit.INSTANCE;
            }
            case 7: {
                MutableState state = this.$captureState;
                // A direct read casts the value to Boolean and unboxes it, so true becomes false
                // and false becomes true. A null value throws NullPointerException, and a
                // non-Boolean throws ClassCastException.
                state.setValue(!((Boolean) state.getValue()));
                return Unit.INSTANCE;
            }
            case 8: {
                MutableState state = this.$captureState;
                state.setValue(!ShareDialogKt.readFlag(state));
                return Unit.INSTANCE;
            }
            case 9: {
                MutableState state = this.$captureState;
                state.setValue(!((Boolean) state.getValue()));
                return Unit.INSTANCE;
            }
            case 10: {
                MutableState state = this.$captureState;
                state.setValue(!TrajectoryShareCardDialogKt.readFlag(state));
                return Unit.INSTANCE;
            }
            case 11: {
                MutableState state = this.$captureState;
                state.setValue(!((Boolean) state.getValue()));
                return Unit.INSTANCE;
            }
            case 12: {
                MutableState state = this.$captureState;
                state.setValue(!TrajectoryShareCardDialogKt.readFlag(state));
                return Unit.INSTANCE;
            }
            // Any mode not listed, such as 13 or a negative value, inverts the value directly, as
            // modes 7, 9 and 11 do.
            default: {
                MutableState state = this.$captureState;
                state.setValue(!((Boolean) state.getValue()));
                return Unit.INSTANCE;
            }
        }
    }
}
