/*
 * Replays a detailDataPanel call with fourteen saved arguments when Compose restarts its scope.
 * The constructor stores each argument, and invoke forwards them in the same order with the
 * composer and two changed-bit words. The Int that Compose passes to invoke is not read.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import blur.BlurState;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * DetailDataPanel 的重组回调（14 参转发）
 */
public final class ComposeParamsWrapper implements Function2 {
    public final Modifier modifier;
    public final Function0 onBack;
    public final Function2 content;
    public final Function1 onSelect;
    public final Function1 onEdit;
    public final Function1 onDelete;
    public final Function1 onSave;
    public final Function1 onShare;
    public final Function0 onRefresh;
    public final Function1 onFilter;
    public final Function1 onSort;
    public final Set selectedIds;
    public final StepDataRealmModel stepData;
    public final BlurState detailState;
    /**
     * Compose spreads per-parameter change bits over more than one Int when a function has many
     * parameters. ChangedBits carries the first group and changedBits2 the rest.
     */
    public final int changedBits;
    public final int changedBits2;

    public ComposeParamsWrapper(Modifier modifier, Function0 onBack,
            Function2 content, Function1 onSelect,
            Function1 onEdit,
            Function1 onDelete,
            Function1 onSave,
            Function1 onShare,
            Function0 onRefresh,
            Function1 onFilter,
            Function1 onSort,
            Set selectedIds, StepDataRealmModel stepData,
            BlurState detailState, int changedBits, int changedBits2) {
        this.modifier = modifier;
        this.onBack = onBack;
        this.content = content;
        this.onSelect = onSelect;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
        this.onSave = onSave;
        this.onShare = onShare;
        this.onRefresh = onRefresh;
        this.onFilter = onFilter;
        this.onSort = onSort;
        this.selectedIds = selectedIds;
        this.stepData = stepData;
        this.detailState = detailState;
        this.changedBits = changedBits;
        this.changedBits2 = changedBits2;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        // Only the first word gets the |1, because the force flag lives in bit 0 of the first
        // changed word. The second word is passed through updateChangedFlags as it is.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
        int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(changedBits2);
        DetailDataPanelKt.detailDataPanel(modifier, onBack, content, onSelect, onEdit, onDelete, onSave, onShare, onRefresh, onFilter, onSort, selectedIds, stepData, detailState, composer, updateChangedFlags, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
