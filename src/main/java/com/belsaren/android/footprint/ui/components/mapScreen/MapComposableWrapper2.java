/*
 * Captures every argument of the cardPosterContent composable so it can be called again later as a
 * Function2 that takes a Composer. When invoked, it passes the stored lists, numeric values,
 * style, flags, callbacks and modifier unchanged into that composable, adjusts the two change-flag
 * words, and returns Unit. The second invoke argument is ignored.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import w4.v_2;

public final class MapComposableWrapper2 implements Function2 {
    public final List points;
    public final List labels;
    public final double minValue;
    public final double maxValue;
    public final double defaultValue;
    public final int count;
    public final v_2 style;
    public final boolean visible;
    public final boolean enabled;
    public final Function0 onClick;
    public final Function0 onLongClick;
    public final boolean expanded;
    public final Modifier modifier;
    /**
     * Compose change-tracking bits for the first group of parameters; changedFlags1 carries the
     * bits for the remaining parameters.
     */
    public final int changedFlags;
    public final int changedFlags1;

    public MapComposableWrapper2(List points, List labels, double minValue, double maxValue, double defaultValue, int count, v_2 style, boolean visible, boolean enabled, Function0 onClick, Function0 onLongClick, boolean expanded, Modifier modifier, int changedFlags, int changedFlags1) {
        this.points = points;
        this.labels = labels;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
        this.count = count;
        this.style = style;
        this.visible = visible;
        this.enabled = enabled;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.expanded = expanded;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
        this.changedFlags1 = changedFlags1;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        // Only the first flags word has its lowest bit set before updateChangedFlags, so a stored
        // 4 becomes 5. The second word goes through updateChangedFlags as stored, and both results
        // are passed to cardPosterContent along with the Composer.
        TrajectoryShareCardDialogKt.cardPosterContent(this.points, this.labels, this.minValue, this.maxValue, this.defaultValue, this.count, this.style, this.visible, this.enabled, this.onClick, this.onLongClick, this.expanded, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags1));
        return Unit.INSTANCE;
    }
}
