/*
 * On each invoke, builds a job from the captured log list and LazyListState and hands it, together
 * with the captured scope, to C_2.z.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import androidx.compose.foundation.lazy.LazyListState;

import i4.A_2;
import i4.C_2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScrollToLogEntryAction implements Function0 {
    public final A_2 $coroutineScope;
    /**
     * This is the list object captured at construction. A newer list on the screen only reaches
     * this action through a new instance.
     */
    public final List $logs;
    public final LazyListState $listState;

    public ScrollToLogEntryAction(A_2 coroutineScope, List list, LazyListState lazyListState) {
        this.$coroutineScope = coroutineScope;
        this.$logs = list;
        this.$listState = lazyListState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        LogViewerScreenKt$LogViewerScreen$2$2$2$1$1 job = new LogViewerScreenKt$LogViewerScreen$2$2$2$1$1(this.$logs, this.$listState, null);
        C_2.z(this.$coroutineScope, null, job, 3);
        return Unit.INSTANCE;
    }
}
