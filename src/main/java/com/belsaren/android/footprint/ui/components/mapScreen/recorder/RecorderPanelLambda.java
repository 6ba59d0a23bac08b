/*
 * Stores the twenty-two arguments of one RecorderSheetComponentsKt.recorderSheetContent call and
 * replays it as a function of a Composer and a boxed Int. The stored values include the trip list,
 * two coordinate pairs, a timestamp, the theme and options, and ten callbacks for selection,
 * dismissal, confirmation, moves, stays, edits, deletes, hover, tap and closing. invoke passes
 * them in constructor order and adds the Composer and adjusted flags at the end.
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

public final class RecorderPanelLambda implements Function2 {
    public final List trip;
    public final int flags;
    public final double startLat;
    public final double startLng;
    public final double endLat;
    public final double endLng;
    public final long timeMillis;
    public final boolean expanded;
    public final ThemeConfig mapState;
    public final Function1 onSelect;
    public final Function0 onDismiss;
    public final Function0 onConfirm;
    public final Function2 onMove;
    public final Function1 onStay;
    public final Function2 onEdit;
    public final Function2 onDelete;
    public final Function1 onHover;
    public final Function1 onTap;
    public final Function0 onClose;
    public final PanelOptions options;
    public final int changedFlags;
    /**
     * This is the second flags word. Unlike changedFlags, it goes through updateChangedFlags
     * without bit 0 being set.
     */
    public final int changedFlags2;


    /**
     * Parameters arrive in the same order in which invoke passes them on. The two trailing ints
     * are the flags words, and the Composer is supplied only at invocation.
     */
    public RecorderPanelLambda(List list, int i, double d, double d2, double d3, double d4, long j, boolean z, ThemeConfig themeConfig, Function1 function1, Function0 function0, Function0 function02, Function2 function2, Function1 function12, Function2 function22, Function2 function23, Function1 function13, Function1 function14, Function0 function03, PanelOptions panelOptions, int i2, int i3) {
        this.trip = list;
        this.flags = i;
        this.startLat = d;
        this.startLng = d2;
        this.endLat = d3;
        this.endLng = d4;
        this.timeMillis = j;
        this.expanded = z;
        this.mapState = themeConfig;
        this.onSelect = function1;
        this.onDismiss = function0;
        this.onConfirm = function02;
        this.onMove = function2;
        this.onStay = function12;
        this.onEdit = function22;
        this.onDelete = function23;
        this.onHover = function13;
        this.onTap = function14;
        this.onClose = function03;
        this.options = panelOptions;
        this.changedFlags = i2;
        this.changedFlags2 = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj2).intValue();
        // The first argument must be a Composer, or the cast throws ClassCastException before the
        // composable runs. The first flags word is forwarded with bit 0 added, so 2 becomes 3.
        RecorderSheetComponentsKt.recorderSheetContent(this.trip, this.flags, this.startLat, this.startLng, this.endLat, this.endLng, this.timeMillis, this.expanded, this.mapState, this.onSelect, this.onDismiss, this.onConfirm, this.onMove, this.onStay, this.onEdit, this.onDelete, this.onHover, this.onTap, this.onClose, this.options, (Composer) obj, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2));
        return Unit.INSTANCE;
    }
}
