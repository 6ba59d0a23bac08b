/*
 * Re-enters TrackList with a captured ArrayList, modifier, limit and changed flags. invoke expects
 * a Composer as its first argument and ignores the second.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TrackListLambda implements Function2 {
    public final int type;
    public final ArrayList items;
    public final Modifier modifier;
    /**
     * Forwarded unchanged to TrackList on every restart.
     */
    public final int limit;
    public final int changed;

    public TrackListLambda(ArrayList items, Modifier modifier, int limit, int changed, int type) {
        this.type = type;
        this.items = items;
        this.modifier = modifier;
        this.limit = limit;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int type = this.type;
        Composer composer = (Composer) obj;
        // Both branches make the identical TrackList call, so type 0 and any other value give the
        // same result.
        switch (type) {
            case 0: {
                // Setting the lowest bit forces the restarted call to recompose.
                // updateChangedFlags normalizes the other bits, which come from the first call.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TrackListKt.TrackList(this.items, this.modifier, this.limit, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
            default: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                TrackListKt.TrackList(this.items, this.modifier, this.limit, composer, updateChangedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
