/*
 * Runs one of three no-argument log viewer actions, reading its two untyped fields according to
 * mode. Modes 0 and 1 pass the Date and the Function1 to the date selector's two lambda helpers.
 * Any other mode builds a job around the LazyListState and hands it, together with the scope, to
 * C_2.z.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import androidx.compose.foundation.lazy.LazyListState;

import i4.A_2;
import i4.C_2;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DateSelectorAction implements Function0 {
    // Modes 0 and 1 hold a Date and a Function1; otherwise a coroutine scope and a LazyListState
    public final int mode;
    /**
     * Both fields are cast on each call, so a mode paired with the wrong object types fails with
     * ClassCastException at invoke time, not at construction.
     */
    public final Object first;
    public final Object second;

    public DateSelectorAction(int i, Object obj, Object obj2) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return LogViewerScreenKt$DateSelector$1.invoke$lambda$0((Date) this.first, (Function1) this.second);
            case 1:
                return LogViewerScreenKt$DateSelector$1.invoke$lambda$1((Date) this.first, (Function1) this.second);
            default: {
                LogViewerScreenKt$LogViewerScreen$2$2$1$1$1 job = new LogViewerScreenKt$LogViewerScreen$2$2$1$1$1((LazyListState) this.second, null);
                C_2.z((A_2) this.first, null, job, 3);
                return Unit.INSTANCE;
            }
        }
    }
}
