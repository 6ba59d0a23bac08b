/*
 * Re-enters TrackItems with the list, modifier, span count, maximum count and changed flags
 * captured at construction. invoke expects a Composer as its first argument and ignores the
 * second.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TrackItemsComposable implements Function2 {
    public final int type;
    public final List items;
    public final Modifier modifier;
    /**
     * spanCount and maxCount are forwarded unchanged, and nothing here checks their range, so zero
     * or negative values reach TrackItems as given.
     */
    public final int spanCount;
    public final int maxCount;
    public final int changed;

    public TrackItemsComposable(List items, Modifier modifier, int spanCount, int maxCount, int changed, int type) {
        this.type = type;
        this.items = items;
        this.modifier = modifier;
        this.spanCount = spanCount;
        this.maxCount = maxCount;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Case 0 and every other type make the same TrackItems call, so the stored type does not
        // change what is composed.
        switch (this.type) {
            case 0: {
                Composer composer = (Composer) obj;
                // ORing 1 into the stored flags sets the force bit, so the restarted call
                // recomposes instead of being skipped. updateChangedFlags then normalizes the
                // remaining bits.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                int spanCount = this.spanCount;
                int maxCount = this.maxCount;
                TrackItemsKt.TrackItems(this.items, this.modifier, spanCount, maxCount, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                Composer composer = (Composer) obj;
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                int spanCount = this.spanCount;
                int maxCount = this.maxCount;
                TrackItemsKt.TrackItems(this.items, this.modifier, spanCount, maxCount, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
