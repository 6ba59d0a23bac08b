/*
 * Maps one argument by kind. Kind 0 forwards a record to invokeSessionSelected with the stored
 * two-argument callback, and any other kind looks up a record by index.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import com.belsaren.android.footprint.model.RunningDataRealmModel;

import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RunningModelMapper implements Function1 {
    public final int kind;
    public final Object target;

    public RunningModelMapper(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return RunningModeScreenKt$RunningModeStartView$2.invokeSessionSelected((Function2) this.target, (RunningDataRealmModel) obj);
            default:
                // The argument is a boxed index into the stored list, so index 2 returns the third
                // record's getDataTime result. The list decides what happens when the index is out
                // of range.
                return ((RunningDataRealmModel) ((List) this.target).get(((Number) obj).intValue())).getDataTime();
        }
    }
}
