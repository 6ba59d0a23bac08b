/*
 * Re-enters TrackOverviewContent with the three lists, two colors, click callback, modifier and
 * changed flags captured at construction, so a later recomposition repeats the original call.
 * invoke expects a Composer first and ignores its second argument.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TrackOverviewContentLambda implements Function2 {
    public final List primaryList;
    public final List secondaryList;
    public final List tertiaryList;
    /**
     * primaryColor and secondaryColor are raw long values that pass through without conversion.
     */
    public final long primaryColor;
    public final long secondaryColor;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int changed;

    public TrackOverviewContentLambda(List primaryList, List secondaryList, List tertiaryList, long primaryColor, long secondaryColor, Function0 onClick, Modifier modifier, int changed) {
        this.primaryList = primaryList;
        this.secondaryList = secondaryList;
        this.tertiaryList = tertiaryList;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // ORing in 1 sets the force bit so the call is not skipped. For example, stored flags of 6
        // become 7 before updateChangedFlags normalizes them.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        Function0 onClick = this.onClick;
        Modifier modifier = this.modifier;
        // Arguments follow TrackOverviewContent's own parameter order, with the Composer and the
        // flags appended last.
        TrackOverviewContentKt.TrackOverviewContent(this.primaryList, this.secondaryList, this.tertiaryList, this.primaryColor, this.secondaryColor, onClick, modifier, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
