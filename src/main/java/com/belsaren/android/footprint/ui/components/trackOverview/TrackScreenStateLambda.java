/*
 * Wraps a no-argument click handler around a MutableState and a second target. The Context
 * constructor takes type 0 or 1, and the two-state constructor always sets type 2.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class TrackScreenStateLambda implements Function0 {
    public final int type;
    public final Object target;
    public final MutableState state;

    /**
     * type must be 0 or 1 here. Any other value reaches the default case, which casts the Context
     * to MutableState.
     */
    public TrackScreenStateLambda(Context context, MutableState state, int type) {
        this.type = type;
        this.target = context;
        this.state = state;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return OverviewPageOneViewKt$OverviewPageOneView$7.onClick((Context) this.target, this.state);
            case 1:
                return TrackOverviewScreenKt$TrackOverviewScreen$7.onClick((Context) this.target, this.state);
            default:
                // Type 2 passes state first and target second, the reverse of the order used by
                // the Context cases.
                return OverviewPageOneViewKt$OverviewPageOneView$5$2.onClick(this.state, (MutableState) this.target);
        }
    }

    public TrackScreenStateLambda(MutableState state, MutableState target) {
        this.type = 2;
        this.state = state;
        this.target = target;
    }
}
