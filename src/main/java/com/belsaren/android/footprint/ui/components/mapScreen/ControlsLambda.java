/*
 * Holds every argument of one ConfigPanel call so the panel can be composed again later: invoke
 * receives a Composer and replays ConfigPanel with the stored modifier, callbacks, state and two
 * flag words. All fields are final, so each replay uses exactly the values captured when the
 * object was built.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class ControlsLambda implements Function2 {
    public final Modifier modifier;
    public final Function0 onBack;
    public final Function1 onAltitudeChanged;
    public final Function1 onSpeedChanged;
    public final Function1 onZoomChanged;
    public final Function1 onRotateChanged;
    public final Function1 onTiltChanged;
    public final Function1 onPanChanged;
    public final Function1 onResetClick;
    public final Function1 onPlayClick;
    public final Function1 onPauseClick;
    public final Function1 onStopClick;
    public final Function1 onSeek;
    public final Function1 onFinish;
    public final n state;
    /**
     * First flag word; invoke sets its lowest bit before passing it through updateChangedFlags.
     */
    public final int changedFlags;
    /**
     * Second flag word, passed through updateChangedFlags without any bit set first.
     */
    public final int changedFlags2;


    /**
     * Arguments are stored positionally: one Function0 for onBack, then twelve Function1 callbacks
     * in the order ConfigPanel takes them. Because the twelve share the raw Function1 type,
     * swapping two of them at a call site compiles and silently swaps their roles.
     */
    public ControlsLambda(Modifier modifier, Function0 function0, Function1 function1, Function1 function12, Function1 function13, Function1 function14, Function1 function15, Function1 function16, Function1 function17, Function1 function18, Function1 function19, Function1 function110, Function1 function111, Function1 function112, n hazeState, int i, int i2) {
        this.modifier = modifier;
        this.onBack = function0;
        this.onAltitudeChanged = function1;
        this.onSpeedChanged = function12;
        this.onZoomChanged = function13;
        this.onRotateChanged = function14;
        this.onTiltChanged = function15;
        this.onPanChanged = function16;
        this.onResetClick = function17;
        this.onPlayClick = function18;
        this.onPauseClick = function19;
        this.onStopClick = function110;
        this.onSeek = function111;
        this.onFinish = function112;
        this.state = hazeState;
        this.changedFlags = i;
        this.changedFlags2 = i2;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        // Only the first flag word gets bit 0 set, e.g. a stored 6 becomes 7 before
        // updateChangedFlags, while changedFlags2 keeps its low bit as stored.
        int iUpdateChangedFlags = this.changedFlags | 1;
        Composer composer2 = (Composer) composer;
        ConfigPanelComposables.ConfigPanel(this.modifier, this.onBack, this.onAltitudeChanged, this.onSpeedChanged, this.onZoomChanged, this.onRotateChanged, this.onTiltChanged, this.onPanChanged, this.onResetClick, this.onPlayClick, this.onPauseClick, this.onStopClick, this.onSeek, this.onFinish, this.state, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags), RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2));
        // The result is always Unit; the work is done inside the ConfigPanel call.
        return Unit.INSTANCE;
    }
}
