/*
 * Starts a log load for the date currently selected in the log viewer. Each invoke reads the date
 * from its state and builds a job that carries the log manager, the list state, and the loading,
 * logs and error states. The job then goes with the scope to C_2.z.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import androidx.compose.foundation.lazy.LazyListState;
import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.Manager.LocalLogManager;

import i4.A_2;
import i4.C_2;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LoadLogAction implements Function0 {
    public final MutableState $selectedDate$delegate;
    public final A_2 $coroutineScope;
    public final LocalLogManager $logManager;
    public final LazyListState $listState;
    public final MutableState $isLoading$delegate;
    public final MutableState $logs$delegate;
    public final MutableState $error$delegate;

    public LoadLogAction(MutableState mutableState, A_2 coroutineScope, LocalLogManager localLogManager, LazyListState lazyListState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4) {
        this.$selectedDate$delegate = mutableState;
        this.$coroutineScope = coroutineScope;
        this.$logManager = localLogManager;
        this.$listState = lazyListState;
        this.$isLoading$delegate = mutableState2;
        this.$logs$delegate = mutableState3;
        this.$error$delegate = mutableState4;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The date is read here rather than at construction, so a date picked after this action
        // was created is still the one used.
        Date date = (Date) this.$selectedDate$delegate.getValue();
        // A fresh job object is built on every invoke, so repeated taps each produce their own
        // job.
        LogViewerScreenKt$LogViewerScreen$loadLog$1 job = new LogViewerScreenKt$LogViewerScreen$loadLog$1(true, this.$logManager, date, this.$listState, this.$isLoading$delegate, this.$logs$delegate, this.$error$delegate, null);
        C_2.z(this.$coroutineScope, null, job, 3);
        return Unit.INSTANCE;
    }
}
