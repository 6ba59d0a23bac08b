/*
 * Function2 that, given a Composer, calls one of two composables again with arguments stored at
 * construction. The constructor used fixes mode: the first sets 0 and leads to
 * DetailDataPanelKt.dateColumn, the second sets 1 and leads to
 * MapScreenComponents.showStepDataInfo. Four untyped Object slots hold the mode-specific arguments
 * and are cast back in invoke, so each slot's real type depends on which constructor filled it.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.model.StepDataRealmModel;
import com.belsaren.android.footprint.ui.components.mapScreen.MapScreenComponents;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DualModeComposable implements Function2 {
    /**
     * 0 or 1 as set by a constructor; invoke treats any value other than 0 as the step-data
     * branch.
     */
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object uiState;
    public final Function1 onSelect;
    public final Modifier modifier;
    public final int changedFlags;

    public DualModeComposable(Integer initialYear, Integer startYear, List endYear, Integer monthRange, l1.b uiState, Function1 onSelect, Modifier modifier, int changedFlags) {
        this.mode = 0;
        this.first = initialYear;
        this.second = startYear;
        // The List goes into fourth and monthRange into third; invoke reads them back from those
        // same slots, so changing either side alone breaks the casts.
        this.fourth = endYear;
        this.third = monthRange;
        this.uiState = uiState;
        this.onSelect = onSelect;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    public DualModeComposable(StepDataRealmModel step, Function0 onNext, Function1 onSelect, Function1 onAction, Function1 onBack, t2.n uiState, Modifier modifier, int changedFlags) {
        this.mode = 1;
        this.first = step;
        this.second = onNext;
        this.onSelect = onSelect;
        // onAction and onBack fill third and fourth as Function1 values, which the default branch
        // casts back in that order.
        this.third = onAction;
        this.fourth = onBack;
        this.uiState = uiState;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        switch (this.mode) {
            default: {
                ((Integer)p2).intValue();
                final Composer c = (Composer)p1;
                // The incoming Integer is unboxed only as a type check and its value is dropped;
                // the stored flags get their lowest bit set and pass through updateChangedFlags
                // instead.
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                final StepDataRealmModel step = (StepDataRealmModel)this.first;
                final t2.n state = (t2.n)this.uiState;
                final Modifier modifier = this.modifier;
                MapScreenComponents.showStepDataInfo(step, (Function0)this.second, this.onSelect, (Function1)this.third, (Function1)this.fourth, state, modifier, c, updatedFlags);
                return Unit.INSTANCE;
            }
            case 0: {
                ((Integer)p2).intValue();
                final Composer c2 = (Composer)p1;
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                final Integer initialYear = (Integer)this.first;
                final Integer startYear = (Integer)this.second;
                final List<?> list = (List<?>)this.fourth;
                final l1.b themeConfig = (l1.b)this.uiState;
                final Modifier modifier2 = this.modifier;
                DetailDataPanelKt.dateColumn(initialYear, startYear, list, (Integer)this.third, themeConfig, this.onSelect, modifier2, c2, updatedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
