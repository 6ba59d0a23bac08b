/*
 * Routes a single-argument callback to one of four static helpers, chosen by the mode fixed at
 * construction, and passes along two stored objects and a stored State. The incoming argument is
 * cast to a different type per mode: Offset for mode 0, DisposableEffectScope for 1, LazyListScope
 * for 2, and Density for any other value. Each instance must therefore only be handed the argument
 * type its mode expects.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.animation.core.Animatable;
import androidx.compose.foundation.lazy.LazyListScope;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.unit.Density;
import androidx.lifecycle.LifecycleOwner;

import com.belsaren.android.footprint.Manager.UserManager;

import java.util.List;

import kotlin.jvm.functions.Function1;

import theme.ThemeConfig;

public final class MapScreenEffectFunction implements Function1 {
    public final Object first;
    public final Object second;
    public final State state;
    public final int mode;


    /**
     * This constructor accepts any mode. The casts in invoke then require first, second and state
     * to have the types that mode's branch names, or the first call throws ClassCastException.
     */
    public MapScreenEffectFunction(Object first, Object second, State state, int i) {
        this.mode = i;
        this.first = first;
        this.second = second;
        this.state = state;
    }

    @Override
    public final Object invoke(Object offset) {
        switch (mode) {
            case 0:
                // Mode 0 reads first as a List and second as a Function1.
                return CarouselPickerKt$CarouselPicker$4$4$2$1.handleOffset((List) first, (Function1) second, state, (Offset) offset);
            case 1:
                DisposableEffectScope DisposableEffect = (DisposableEffectScope) offset;
                return ConfigPanelKt$ConfigPanel$15$1.disposableEffect((LifecycleOwner) first, (UserManager) second, (MutableState) state, DisposableEffect);
            case 2:
                LazyListScope buildRowItemsForLayout = (LazyListScope) offset;
                return ConfigPanelKt$ConfigPanel$15$1$1$5.buildRowItemsForLayout((Function1) second, (ThemeConfig) first, (MutableState) state, buildRowItemsForLayout);
            default:
                Object density = offset;
                // Every mode outside 0 to 2 lands here, with first as an Animatable and both
                // second and state as MutableState.
                return MapContentViewKt$MapContentView$19$4.computeWithDensity((Animatable) first, (MutableState) second, (MutableState) state, (Density) density);
        }
    }

    /**
     * Fixes mode 2 and types its arguments, so the casts of the stored fields in the mode 2 branch
     * cannot fail.
     */
    public MapScreenEffectFunction(Function1 second, ThemeConfig first, MutableState state) {
        this.mode = 2;
        this.second = second;
        this.first = first;
        this.state = state;
    }
}
