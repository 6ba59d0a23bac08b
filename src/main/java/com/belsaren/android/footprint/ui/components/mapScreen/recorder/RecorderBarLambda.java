/*
 * Stores every argument for one call of RecorderSheetComponentsKt.fusedRecorderHeader so that the
 * call can be replayed later as a two-argument function. The constructor only copies its fourteen
 * parameters into final fields, in order. invoke takes a Composer and a boxed Int, ignores the
 * Int's value, and forwards the stored values together with the Composer.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import theme.ThemeConfig;

import options.PanelOptions;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class RecorderBarLambda implements Function2 {
    public final List trip;
    public final int flags;
    public final double startLat;
    public final double startLng;
    public final long timeMillis;
    public final ThemeConfig mapState;
    public final boolean expanded;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final Function0 onClose;
    public final PanelOptions options;
    /**
     * Packed flags word for the forwarded call. invoke sets bit 0 only on the copy it passes, so
     * the stored value never changes between replays.
     */
    public final int changedFlags;
    public final int changedFlags2;

    public RecorderBarLambda(List list, int i, double d, double d2, long j, ThemeConfig themeConfig, boolean z, Function1 function1, Function0 function0, Function0 function02, Function0 function03, PanelOptions panelOptions, int i2, int i3) {
        this.trip = list;
        this.flags = i;
        this.startLat = d;
        this.startLng = d2;
        this.timeMillis = j;
        this.mapState = themeConfig;
        this.expanded = z;
        this.onSelect = function1;
        this.onDismiss = function0;
        this.onConfirm = function02;
        this.onClose = function03;
        this.options = panelOptions;
        this.changedFlags = i2;
        this.changedFlags2 = i3;
    }

    /**
     * The second argument is unboxed only for its cast. A value that is not a Number throws
     * ClassCastException before the composable runs.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // Only the first flags word gets bit 0 set, so 4 becomes 5. Both words then go through
        // updateChangedFlags, and the second word is otherwise passed as stored.
        RecorderSheetComponentsKt.fusedRecorderHeader(this.trip, this.flags, this.startLat, this.startLng, this.timeMillis, this.mapState, this.expanded, this.onSelect, this.onDismiss, this.onConfirm, this.onClose, this.options, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2));
        return Unit.INSTANCE;
    }
}
