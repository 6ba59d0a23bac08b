/*
 * Stores the arguments of one of two button composables so they can be called again with a
 * Composer and an Integer. The constructor used picks the mode: mode 0 targets BottomCloseButton
 * and mode 1 targets ControlButton. invoke then forwards the stored text, click callback and
 * modifier to that composable. The two int fields swap roles between the modes, so which field
 * carries the changed flags depends on the constructor.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.mapScreen.MapContentComposablesKtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ButtonComposable implements Function2 {
    public final int mode;
    public final String text;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int firstInt;
    public final int secondInt;

    /**
     * Mode 0 constructor: firstInt holds the changed flags and secondInt goes through untouched as
     * BottomCloseButton's last argument.
     */
    public ButtonComposable(String str, Function0 function0, Modifier modifier, int i, int i2) {
        this.mode = 0;
        this.text = str;
        this.onClick = function0;
        this.modifier = modifier;
        this.firstInt = i;
        this.secondInt = i2;
    }

    /**
     * Mode 1 constructor: firstInt is the plain int handed to ControlButton as its second
     * argument, and secondInt holds the changed flags, the reverse of the mode 0 constructor.
     */
    public ButtonComposable(Function0 function0, int i, String str, Modifier modifier, int i2) {
        this.mode = 1;
        this.onClick = function0;
        this.firstInt = i;
        this.text = str;
        this.modifier = modifier;
        this.secondInt = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String str = this.text;
                Function0 function0 = this.onClick;
                Modifier modifier = this.modifier;
                // The Integer argument is only cast and dereferenced, so a null or non-Integer
                // value throws; its value is otherwise unused.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The lowest bit of the stored flags is forced on before the update, so a firstInt
                // of 4 becomes 5.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.firstInt | 1);
                int i = this.secondInt;
                Modifier modifier2 = modifier;
                BottomCloseButtonKt.BottomCloseButton(str, function0, modifier2, composer, updateChangedFlags, i);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                // In this mode secondInt carries the flags, so a secondInt of 6 becomes 7 before
                // updateChangedFlags.
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.secondInt | 1);
                Function0 function02 = this.onClick;
                int i2 = this.firstInt;
                String str2 = this.text;
                Modifier modifier3 = this.modifier;
                MapContentComposablesKtKt.ControlButton(function02, i2, str2, modifier3, composer2, updateChangedFlags2);
                return Unit.INSTANCE;
        }
    }
}
