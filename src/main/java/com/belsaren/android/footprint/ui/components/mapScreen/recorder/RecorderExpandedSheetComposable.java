/*
 * Holds the full argument list of RecorderSheets.expandedSheet: a points list, four position
 * doubles and a timestamp, an active flag, the sessionState object, a Modifier and eleven
 * callbacks. It replays that list when invoked as a Function2 of Composer and Integer. The two
 * flag words, flags and flags1, travel to the callee as two separate changed values. invoke does
 * no work beyond rebuilding those two values and forwarding each field in constructor order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class RecorderExpandedSheetComposable implements Function2 {
    public final List points;
    public final Function0 onCollapse;
    public final double latitude;
    public final double longitude;
    public final double accuracy;
    public final double altitude;
    public final long timestamp;
    public final boolean active;
    public final n sessionState;
    public final Function1 onItemClick;
    public final Function0 onPrimaryAction;
    public final Function0 onSecondaryAction;
    public final Function2 onItemRename;
    public final Function1 onItemDelete;
    public final Function2 onItemUpdate;
    public final Function2 onItemMove;
    public final Function1 onStayClick;
    public final Function1 onMoveClick;
    public final Function1 onSheetChange;
    public final Modifier modifier;
    /**
     * flags becomes $changed and flags1 becomes $changed1. Only flags gets bit 0 forced on in
     * invoke.
     */
    public final int flags;
    public final int flags1;

    public RecorderExpandedSheetComposable(List points, Function0 onCollapse, double latitude, double longitude, double accuracy, double altitude, long timestamp, boolean active, n sessionState, Function1 onItemClick,
            Function0 onPrimaryAction, Function0 onSecondaryAction, Function2 onItemRename, Function1 onItemDelete, Function2 onItemUpdate, Function2 onItemMove, Function1 onStayClick, Function1 onMoveClick,
            Function1 onSheetChange, Modifier modifier, int flags, int flags1) {
        this.points = points;
        this.onCollapse = onCollapse;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.timestamp = timestamp;
        this.active = active;
        this.sessionState = sessionState;
        this.onItemClick = onItemClick;
        this.onPrimaryAction = onPrimaryAction;
        this.onSecondaryAction = onSecondaryAction;
        this.onItemRename = onItemRename;
        this.onItemDelete = onItemDelete;
        this.onItemUpdate = onItemUpdate;
        this.onItemMove = onItemMove;
        this.onStayClick = onStayClick;
        this.onMoveClick = onMoveClick;
        this.onSheetChange = onSheetChange;
        this.modifier = modifier;
        this.flags = flags;
        this.flags1 = flags1;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        // flags1 goes through updateChangedFlags without bit 0 being set, unlike flags above. The
        // two words feed different parameters of expandedSheet, so they must not be swapped or
        // merged.
        int $changed1 = RecomposeScopeImplKt.updateChangedFlags(this.flags1);
        Function1 onSheetChange = this.onSheetChange;
        Modifier modifier = this.modifier;
        // Latitude, longitude, accuracy and altitude are adjacent doubles, and the eleven
        // callbacks share only three function types. Misordering any of them still compiles, so
        // this call must track expandedSheet's signature exactly.
        RecorderSheets.expandedSheet(this.points, this.onCollapse, this.latitude, this.longitude, this.accuracy, this.altitude, this.timestamp, this.active, this.sessionState, this.onItemClick, this.onPrimaryAction, this.onSecondaryAction, this.onItemRename, this.onItemDelete, this.onItemUpdate, this.onItemMove, this.onStayClick, this.onMoveClick, onSheetChange, modifier, $composer, $changed,
                $changed1);
        return Unit.INSTANCE;
    }
}
