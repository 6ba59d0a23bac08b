/*
 * Function2 that stores every argument of DetailDataPanelKt.dataPointColumn and, when invoked with
 * a Composer, makes that call again with the same values. Two flag words are kept because the call
 * takes two flag parameters; only the first gets its lowest bit set before each passes through
 * updateChangedFlags.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class LazyListContentLambda implements Function2 {
    public final List items;
    public final Set selectedIds;
    public final StepDataRealmModel step;
    public final boolean isLoading;
    public final boolean hasError;
    public final Function1 onItemClick;
    public final Function2 onItemLongClick;
    public final Function1 onRetry;
    public final l1.b uiState;
    public final Modifier modifier;
    public final LazyListState listState;
    public final int changedFlags;
    /**
     * Second flag word, passed through updateChangedFlags without the 0x1 added to the first; for
     * stored values 0 and 0 the call gets updateChangedFlags(1) and updateChangedFlags(0).
     */
    public final int changedFlags1;

    public LazyListContentLambda(List items, Set selectedIds, StepDataRealmModel step, boolean isLoading, boolean hasError, Function1 onItemClick, Function2 onItemLongClick, Function1 onRetry, l1.b uiState, Modifier modifier, LazyListState listState, int changedFlags, int changedFlags1) {
        this.items = items;
        this.selectedIds = selectedIds;
        this.step = step;
        this.isLoading = isLoading;
        this.hasError = hasError;
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.onRetry = onRetry;
        this.uiState = uiState;
        this.modifier = modifier;
        this.listState = listState;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((Integer)p2).intValue();
        // The Integer argument is unboxed and discarded, so a non-Integer value throws
        // ClassCastException before dataPointColumn is reached.
        final Composer c = (Composer)p1;
        final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
        final int updatedFlags1 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1);
        DetailDataPanelKt.dataPointColumn(this.items, this.selectedIds, this.step, this.isLoading, this.hasError, this.onItemClick, this.onItemLongClick, this.onRetry, this.uiState, this.modifier, this.listState, c, updatedFlags, updatedFlags1);
        return Unit.INSTANCE;
    }
}
