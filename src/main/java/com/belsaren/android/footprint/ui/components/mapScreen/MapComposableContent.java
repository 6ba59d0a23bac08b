/*
 * Captures every argument of ShareDialogKt.ShareDialog plus two flag ints, and repeats that call
 * when invoked with a Composer. The arguments are the bitmap, the cancel callback, two lists,
 * three doubles, an int, a ShareDate, a title String, a BlurState and a Modifier.Companion. Fields
 * are passed in the order the constructor received them, so reordering constructor parameters
 * without reordering the call would shift values into the wrong ShareDialog slots. The call's
 * result is not used, and the invocation returns Unit.INSTANCE.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.graphics.Bitmap;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import blur.BlurState;
import sharecard.ShareDate;

public final class MapComposableContent implements Function2 {
    public final Bitmap originalBitmap;
    public final Function0 onCancel;
    public final List onShareClick;
    public final List onSetMapType;
    public final double $shareAction;
    public final double $exportMode;
    public final double $backgroundColor;
    public final int $mapType;
    public final ShareDate $mapState;
    public final String $title;
    public final BlurState $config;
    /**
     * Typed as Modifier.Companion rather than Modifier, so only the companion object itself can be
     * stored here, not a chained modifier.
     */
    public final Modifier.Companion $captureActions;
    public final int $$changed;
    public final int $$default;

    public MapComposableContent(Bitmap bitmap, Function0 function0, List list,
            List list2, double d, double d2, double d3, int map, ShareDate shareDate, String string,
            BlurState blurState, Modifier.Companion companion, int n, int n2) {
        this.originalBitmap = bitmap;
        this.onCancel = function0;
        this.onShareClick = list;
        this.onSetMapType = list2;
        this.$shareAction = d;
        this.$exportMode = d2;
        this.$backgroundColor = d3;
        this.$mapType = map;
        this.$mapState = shareDate;
        this.$title = string;
        this.$config = blurState;
        this.$captureActions = companion;
        this.$$changed = n;
        this.$$default = n2;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer) o;
        ((Number) o2).intValue();
        // Only this first flag word gets bit 0 set and passes through updateChangedFlags.
        final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 0x1);
        // $$default goes to ShareDialog unchanged, without updateChangedFlags. A stored 0b100
        // arrives as 0b100, while a $$changed of 0b100 enters normalising as 0b101.
        final int updateChangedFlags2 = this.$$default;
        final BlurState config = this.$config;
        final Modifier.Companion captureActions = this.$captureActions;
        // The three doubles keep their constructor order ($shareAction, $exportMode,
        // $backgroundColor), which is the only thing tying each value to its ShareDialog
        // parameter.
        ShareDialogKt.ShareDialog(this.originalBitmap, this.onCancel, this.onShareClick,
                this.onSetMapType, this.$shareAction, this.$exportMode, this.$backgroundColor,
                this.$mapType, this.$mapState, this.$title, config, captureActions,
                composer, updateChangedFlags, updateChangedFlags2);
        return Unit.INSTANCE;
    }
}
