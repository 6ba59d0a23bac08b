/*
 * A no-argument action for the subscription screen, chosen by index. Selectors 0 and 1 pass two
 * MutableState values to click helpers. Selector 2 sets the first state to false and resets the
 * second to PaymentState.Idle. Any other value, which the Context constructor sets as 3, calls the
 * dismiss-and-login helper with the Context and the state.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.model.PaymentState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VipSubscriptionAction implements Function0 {
    public final int index;
    /**
     * The first MutableState in every mode; selector 2 writes false to it.
     */
    public final MutableState eof;
    /**
     * Holds a MutableState for selectors 0 to 2 and a Context for the default branch; each branch
     * casts it to the type it expects.
     */
    public final Object target;

    /**
     * Fixes index to 3, so invoke takes the default branch with this Context.
     */
    public VipSubscriptionAction(Context context, MutableState mutableState) {
        this.index = 3;
        this.target = context;
        this.eof = mutableState;
    }

    /**
     * Meant for selectors 0 to 2. Any other value reaches the default branch, which casts the
     * second MutableState to Context and throws.
     */
    public VipSubscriptionAction(MutableState mutableState, MutableState mutableState2, int i) {
        this.index = i;
        this.eof = mutableState;
        this.target = mutableState2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.index) {
            case 0:
                return VipSubscriptionActivityKt$VipSubscriptionScreen$4.onClick(this.eof, (MutableState) this.target);
            case 1:
                return VipSubscriptionActivityKt$VipSubscriptionScreen$8.onClick(this.eof, (MutableState) this.target);
            case 2:
                {
                    // The flag is cleared before the payment state is reset to Idle, so both end
                    // up back at their starting values.
                    BooleanStateHelper.setValue(this.eof, false);
                    PaymentState.Idle idle = PaymentState.Idle.INSTANCE;
                    ((MutableState) this.target).setValue(idle);
                    return Unit.INSTANCE;
                }
            default:
                return VipSubscriptionActivityKt$VipSubscriptionScreen$6.dismissWarningAndLogin((Context) this.target, this.eof);
        }
    }
}
