/*
 * Keeps the arguments of one TimelineComponentsKt.moveRow call for a single trip move and reruns
 * that row when called with a Composer and a boxed Int. Nothing is computed here except the
 * adjusted flags. The row's expanded and selected values are fixed at construction.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry$Move;

import theme.ThemeConfig;

import options.PanelOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RecorderTripEntryLambda implements Function2 {
    public final TripEntry$Move move;
    public final boolean expanded;
    public final boolean selected;
    public final ThemeConfig mapState;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    public final PanelOptions options;
    public final int changedFlags;

    public RecorderTripEntryLambda(TripEntry$Move move, boolean z, boolean z2, ThemeConfig themeConfig, Function1 function1, Function0 function0, PanelOptions panelOptions, int i) {
        this.move = move;
        this.expanded = z;
        this.selected = z2;
        this.mapState = themeConfig;
        this.onSelect = function1;
        this.onDismiss = function0;
        this.options = panelOptions;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Bit 0 is set on the forwarded flags before updateChangedFlags is applied, so 0 becomes 1
        // and 3 stays 3. The boxed Int argument only has to be a Number.
        TimelineComponentsKt.moveRow(this.move, this.expanded, this.selected, this.mapState, this.onSelect, this.onDismiss, this.options, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
