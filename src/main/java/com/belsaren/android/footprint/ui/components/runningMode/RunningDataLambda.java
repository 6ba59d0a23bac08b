/*
 * Serves two composables behind one Function2. Kind 0, set by the String constructor, draws
 * RunningActiveViewKt.ActiveStatItem, and kind 1, set by the record constructor, draws
 * RunningRecordSheetKt.runningRecordListItem. The data and value fields are untyped, and their
 * meaning follows kind.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.model.RunningDataRealmModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RunningDataLambda implements Function2 {
    public final int kind;
    /**
     * Holds a String label for kind 0 and a RunningDataRealmModel for kind 1.
     */
    public final Object data;
    public final long timeMillis;
    /**
     * Holds a second String for kind 0 and a Function0 callback for kind 1.
     */
    public final Object value;
    public final int changedFlags;

    /**
     * The first String goes to data and the second to value, which is the order in which
     * ActiveStatItem receives them.
     */
    public RunningDataLambda(String str, String str2, long j, int i) {
        this.kind = 0;
        this.value = str2;
        this.timeMillis = j;
        this.data = str;
        this.changedFlags = i;
    }

    public RunningDataLambda(RunningDataRealmModel runningDataRealmModel, long j, Function0 function0, int i) {
        this.kind = 1;
        this.data = runningDataRealmModel;
        this.timeMillis = j;
        this.value = function0;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Only the two constructors set kind, so the default branch runs exactly for record
        // instances. Casting data or value to the other kind's types would throw
        // ClassCastException.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                RunningActiveViewKt.ActiveStatItem((String) this.data, (String) this.value, this.timeMillis, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                RunningRecordSheetKt.runningRecordListItem((RunningDataRealmModel) this.data, this.timeMillis, (Function0) this.value, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
