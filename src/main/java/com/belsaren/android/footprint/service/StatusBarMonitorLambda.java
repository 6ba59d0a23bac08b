/*
 * Replays a call to StatusBarMonitorService.statusBarItem with two strings, a long and two ints
 * captured at construction. This lets the item be recomposed with identical inputs whenever a
 * Composer invokes it. The changed flags are rebuilt from the stored seed on each call.
 */
package com.belsaren.android.footprint.service;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StatusBarMonitorLambda implements Function2 {
    public final StatusBarMonitorService validationWindowHeight;
    public final int add;
    public final long pCodePtrCount;
    public final int requestHeight;
    public final int title;
    public final String windowTitle;
    public final String switchWindowTitle;

    /**
     * windowTitle, switchWindowTitle, pCodePtrCount, i and add2 reach statusBarItem in that order.
     * add3 is kept only as the changed-flags seed.
     */
    public StatusBarMonitorLambda(StatusBarMonitorService statusBarMonitorService, String windowTitle, String switchWindowTitle, long pCodePtrCount, int i, int add2, int add3) {
        this.validationWindowHeight = statusBarMonitorService;
        this.windowTitle = windowTitle;
        this.switchWindowTitle = switchWindowTitle;
        this.pCodePtrCount = pCodePtrCount;
        this.add = i;
        this.requestHeight = add2;
        this.title = add3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object checkSdkVersion, Object isVip) {
        Composer composer = (Composer) checkSdkVersion;
        ((Number) isVip).intValue();
        int stable = StatusBarMonitorService.$stable;
        // Setting bit 0 forces recomposition. A seed of 8 becomes 9 before updateChangedFlags
        // adjusts it.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.title | 1);
        this.validationWindowHeight.statusBarItem(this.windowTitle, this.switchWindowTitle, this.pCodePtrCount, this.add, this.requestHeight, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
