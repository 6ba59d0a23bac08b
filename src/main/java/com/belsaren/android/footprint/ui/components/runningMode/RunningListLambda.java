/*
 * Replays RunningModeScreenKt.HorizontalCardPager with a stored record list, the selected record,
 * a selection callback and a modifier. Both branches of kind make the same call with the same
 * arguments, so kind does not change what is drawn.
 */
package com.belsaren.android.footprint.ui.components.runningMode;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.model.RunningDataRealmModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RunningListLambda implements Function2 {
    public final int kind;
    public final List records;
    public final RunningDataRealmModel selected;
    public final Function1 onSelect;
    public final Modifier modifier;
    public final int changedFlags;

    /**
     * The fifth parameter is the flags word and the sixth is kind, which is the opposite of the
     * field declaration order.
     */
    public RunningListLambda(List list, RunningDataRealmModel runningDataRealmModel, Function1 function1, Modifier modifier, int i, int i2) {
        this.kind = i2;
        this.records = list;
        this.selected = runningDataRealmModel;
        this.onSelect = function1;
        this.modifier = modifier;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // In either branch, the second argument is unboxed only to check its type, and the first
        // becomes the Composer.
        switch (this.kind) {
            case 0:
                Composer composer = (Composer) obj;
                ((Number) obj2).intValue();
                // Bit 0 is added to the forwarded flags before updateChangedFlags, so 10 becomes
                // 11.
                RunningModeScreenKt.HorizontalCardPager(this.records, this.selected, this.onSelect, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
            default:
                Composer composer2 = (Composer) obj;
                ((Number) obj2).intValue();
                RunningModeScreenKt.HorizontalCardPager(this.records, this.selected, this.onSelect, this.modifier, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                break;
        }
        return Unit.INSTANCE;
    }
}
