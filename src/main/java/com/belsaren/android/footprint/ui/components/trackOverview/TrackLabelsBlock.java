/*
 * Re-enters the TrackLabelsBlock composable with its captured items, selected index, title, count,
 * selection callback, modifier and changed flags. invoke expects a Composer first and ignores its
 * second argument.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class TrackLabelsBlock implements Function2 {
    public final List items;
    /**
     * Passed through as is with no bounds check against items, so -1 or an index past the end
     * reaches the composable unchanged.
     */
    public final int selectedIndex;
    public final String title;
    public final int count;
    public final Function1 onSelect;
    public final Modifier modifier;
    public final int changed;

    public TrackLabelsBlock(List items, int selectedIndex, String title, int count, Function1 onSelect, Modifier modifier, int changed) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.title = title;
        this.count = count;
        this.onSelect = onSelect;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // The force bit, 1, is set before normalizing so that the restarted call runs in full. All
        // other bits come from the original call.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        Function1 onSelect = this.onSelect;
        Modifier modifier = this.modifier;
        TrackLabelsBlockKt.TrackLabelsBlock(this.items, this.selectedIndex, this.title, this.count, onSelect, modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
