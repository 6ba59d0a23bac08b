/*
 * Starts sharing the log for the selected date. On each invoke it reads the date state, builds a
 * job from the log manager, that date and the Android Context, and passes the job with the scope
 * to C_2.z.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.Manager.LocalLogManager;

import i4.A_2;
import i4.C_2;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ShareLogAction implements Function0 {
    public final MutableState $selectedDate$delegate;
    public final A_2 $coroutineScope;
    public final LocalLogManager $logManager;
    public final Context $context;

    public ShareLogAction(MutableState mutableState, A_2 coroutineScope, LocalLogManager localLogManager, Context context) {
        this.$selectedDate$delegate = mutableState;
        this.$coroutineScope = coroutineScope;
        this.$logManager = localLogManager;
        this.$context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The date is read at call time, so the date selected when the action runs is used, not
        // the date at construction.
        Date date = (Date) this.$selectedDate$delegate.getValue();
        LogViewerScreenKt$LogViewerScreen$shareLog$1 job = new LogViewerScreenKt$LogViewerScreen$shareLog$1(this.$logManager, date, this.$context, null);
        C_2.z(this.$coroutineScope, null, job, 3);
        return Unit.INSTANCE;
    }
}
