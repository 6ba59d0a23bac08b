/*
 * Re-enters one of three overview composables with the items, modifier and changed flags captured
 * when it was built. invoke expects a Composer as its first argument and ignores the second. type
 * picks the composable: 0 runs OverviewList, 1 runs OverviewGrid, and any other value runs
 * OverviewCards.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OverviewLambda implements Function2 {
    // Selects which overview composable this instance recomposes.
    public final int type;
    public final List items;
    public final Modifier modifier;
    public final int changed;

    public OverviewLambda(List items, Modifier modifier, int changed, int type) {
        this.type = type;
        this.items = items;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int type = this.type;
        Composer composer = (Composer) obj;
        switch (type) {
            case 0: {
                // Setting bit 0 of the stored flags before updateChangedFlags forces the
                // re-entered call to recompose rather than skip. The remaining bits keep the
                // original caller's change information.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                OverviewListKt.OverviewList(this.items, this.modifier, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                OverviewGridKt.OverviewGrid(this.items, this.modifier, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                OverviewCardsKt.OverviewCards(this.items, this.modifier, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
