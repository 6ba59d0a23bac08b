/*
 * Replays one of two button composables with a captured resource id, text and click callback. The
 * constructor used fixes which composable it is, and invoke branches on that choice.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.settingScreen.SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabelLambda implements Function2 {
    public final Function0 onClick;
    public final int mode;
    public final int resId;
    public final String text;
    public final int changedFlags;


    /**
     * This parameter order, with the callback first, selects mode 0, which draws
     * MapControlButtonsKt.ZoomButton.
     */
    public LabelLambda(Function0 function0, int i, String str, int i2) {
        this.mode = 0;
        this.onClick = function0;
        this.resId = i;
        this.text = str;
        this.changedFlags = i2;
    }

    /**
     * This parameter order, with the id first, selects mode 1, which draws
     * SettingsScreenKt.FunctionButton.
     */
    public LabelLambda(int i, String str, Function0 function0, int i2) {
        this.mode = 1;
        this.resId = i;
        this.text = str;
        this.onClick = function0;
        this.changedFlags = i2;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        if (this.mode != 0) {
            Composer composer2 = (Composer) composer;
            ((Number) num).intValue();
            int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
            // Both targets take the same argument order: id, updated flags, composer, text,
            // callback.
            SettingsScreenKt.FunctionButton(this.resId, iUpdateChangedFlags, composer2, this.text, this.onClick);
            return Unit.INSTANCE;
        }

        Composer composer3 = (Composer) composer;
        ((Number) num).intValue();
        int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        MapControlButtonsKt.ZoomButton(this.resId, iUpdateChangedFlags2, composer3, this.text, this.onClick);
        return Unit.INSTANCE;
    }
}
