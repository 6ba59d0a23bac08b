/*
 * Function2 holding every argument of DetailDataPanelKt.dataPointItem (a step record, a count,
 * four booleans, a state object and three callbacks) and making that call again with the Composer
 * passed to invoke.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class StepScreenContentLambda implements Function2 {
    public final StepDataRealmModel step;
    public final int count;
    public final boolean isFirst;
    public final boolean isLast;
    public final boolean isActive;
    public final boolean isVisible;
    public final l1.b uiState;
    public final Function0 onNext;
    public final Function1 onSelect;
    public final Function0 onBack;
    /**
     * Invoke ORs 0x1 into this value before updateChangedFlags; for a stored 0 the call receives
     * updateChangedFlags(1).
     */
    public final int changedFlags;

    public StepScreenContentLambda(StepDataRealmModel step, int count, boolean isFirst, boolean isLast, boolean isActive, boolean isVisible, l1.b uiState, Function0 onNext, Function1 onSelect, Function0 onBack, int changedFlags) {
        this.step = step;
        this.count = count;
        this.isFirst = isFirst;
        this.isLast = isLast;
        this.isActive = isActive;
        this.isVisible = isVisible;
        this.uiState = uiState;
        this.onNext = onNext;
        this.onSelect = onSelect;
        this.onBack = onBack;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((Integer)p2).intValue();
        // The second argument must be an Integer, since it is unboxed, yet its value is dropped
        // and the stored flags are used instead.
        final Composer c = (Composer)p1;
        final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
        // The four booleans must keep the order dataPointItem declares; they share one type, so
        // swapping two of them would still compile.
        DetailDataPanelKt.dataPointItem(this.step, this.count, this.isFirst, this.isLast, this.isActive, this.isVisible, this.uiState, this.onNext, this.onSelect, this.onBack, c, updatedFlags);
        return Unit.INSTANCE;
    }
}
