/*
 * Guards a callback so that invoke calls it only when the in-progress state reads false and the
 * disabled flag is false. Otherwise invoke does nothing, and it returns Unit in both cases.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConditionalInvokeAction implements Function0 {
    public final int mode;
    public final boolean disabled;
    public final Function0 callback;
    /**
     * The state is read on every invoke, so later changes to it take effect, whereas disabled is
     * fixed at construction; the state must hold a Boolean, since a null value throws on unboxing.
     */
    public final MutableState inProgress;

    public ConditionalInvokeAction(boolean disabled, Function0 callback, MutableState inProgress, int mode) {
        this.mode = mode;
        this.disabled = disabled;
        this.callback = callback;
        this.inProgress = inProgress;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // Both mode branches apply the same test, so the mode value has no observable
                // effect on the outcome.
                if (!((Boolean) this.inProgress.getValue()).booleanValue() && !this.disabled) {
                    this.callback.invoke();
                    break;
                }
                break;
            default:
                if (!((Boolean) this.inProgress.getValue()).booleanValue() && !this.disabled) {
                    this.callback.invoke();
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
