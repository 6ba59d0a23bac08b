/*
 * Captures the arguments of ShareDialogKt.Trajectory3DCard plus two flag words, and repeats the
 * call when invoked with a Composer. The arguments are two lists, three doubles, an int, a
 * ShareDate, a String, two booleans, two Function0 callbacks, another boolean and a Modifier.
 * Field names do not line up with constructor parameter names, but values still reach the card in
 * constructor position order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import sharecard.ShareDate;

public final class MapStateComposable implements Function2 {
    public final List bitmap;
    public final List settingRow1;
    public final double hasError;
    public final double settingRow10;
    public final double settingRow9;
    public final int $onDownload1;
    public final ShareDate $state;
    public final String string;
    public final boolean initialValue;
    public final boolean hint;
    public final Function0 $onShareToQQ$1;
    public final Function0 this_runCatching;
    public final boolean text;
    public final Modifier key;
    public final int _state;
    public final int $arg;

    /**
     * Each double or Function0 parameter lands at the same position among its kind in the
     * Trajectory3DCard call. settingRow2 goes to field hasError, hasError to settingRow10,
     * settingRow3 to settingRow9, and function0 to this_runCatching.
     */
    public MapStateComposable(final List bitmap, final List settingRow1, final double settingRow2,
            final double hasError, final double settingRow3, final int $onDownload1, final ShareDate $state,
            final String string, final boolean initialValue, final boolean hint, final Function0 function0,
            final Function0 $onShareToQQ$1, final boolean text, final Modifier key, final int _state,
            final int $arg) {
        this.bitmap = bitmap;
        this.settingRow1 = settingRow1;
        this.hasError = settingRow2;
        this.settingRow10 = hasError;
        this.settingRow9 = settingRow3;
        this.$onDownload1 = $onDownload1;
        this.$state = $state;
        this.string = string;
        this.initialValue = initialValue;
        this.hint = hint;
        // The first Function0 parameter is stored in this_runCatching, which is passed before
        // $onShareToQQ$1, so the two callbacks keep constructor order.
        this.this_runCatching = function0;
        this.$onShareToQQ$1 = $onShareToQQ$1;
        this.text = text;
        this.key = key;
        this._state = _state;
        this.$arg = $arg;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer) o;
        ((Number) o2).intValue();
        // Bit 0 is set on _state before normalising, so a _state of 2 enters updateChangedFlags as
        // 3.
        final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this._state | 0x1);
        // The second flag word is normalised without OR-ing in bit 0; a stored $arg of 2 enters as
        // 2.
        final int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.$arg);
        final boolean text = this.text;
        final Modifier key = this.key;
        // The Composer and both normalised flag words follow the fourteen stored values; the
        // call's result is not used and invoke returns Unit.INSTANCE.
        ShareDialogKt.Trajectory3DCard(this.bitmap, this.settingRow1, this.hasError, this.settingRow10,
                this.settingRow9, this.$onDownload1, this.$state, this.string, this.initialValue, this.hint,
                this.this_runCatching, this.$onShareToQQ$1, text, key, composer, updateChangedFlags,
                updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
