/*
 * Function2 that keeps the arguments of DetailDataPanelKt.bottomToolBar and, when invoked, makes
 * that call again with the supplied Composer, the same list, set, booleans, state object and four
 * Function0 callbacks, plus a flag word derived from the stored one.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenContentLambda implements Function2 {
    public final List items;
    public final Set selectedIds;
    public final boolean showHeader;
    public final boolean showFooter;
    public final l1.b uiState;
    public final Function0 onItemClick;
    public final Function0 onItemLongClick;
    public final Function0 onRetry;
    public final Function0 onDismiss;
    /**
     * Caller-supplied flags; invoke sets bit zero and runs the result through updateChangedFlags,
     * so a stored 4 becomes updateChangedFlags(5).
     */
    public final int changedFlags;

    public ScreenContentLambda(List items, Set selectedIds, boolean showHeader, boolean showFooter, l1.b uiState, Function0 onItemClick, Function0 onItemLongClick, Function0 onRetry, Function0 onDismiss, int changedFlags) {
        this.items = items;
        this.selectedIds = selectedIds;
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.uiState = uiState;
        this.onItemClick = onItemClick;
        this.onItemLongClick = onItemLongClick;
        this.onRetry = onRetry;
        this.onDismiss = onDismiss;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ((Integer)p2).intValue();
        // The Integer argument is only unboxed, so its value has no effect on the call that
        // follows.
        final Composer c = (Composer)p1;
        final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
        // Arguments go in the order bottomToolBar declares them, with the Composer and flags last.
        DetailDataPanelKt.bottomToolBar(this.items, this.selectedIds, this.showHeader, this.showFooter, this.uiState, this.onItemClick, this.onItemLongClick, this.onRetry, this.onDismiss, c, updatedFlags);
        return Unit.INSTANCE;
    }
}
