/*
 * Turns a switch or selection change into a call to one of several config panel handlers, each of
 * which receives the same callback and state holder. Modes 0 to 4 expect a Boolean and delegate to
 * a named handler. Any other mode expects a Long, forwards it to the callback, and then sets the
 * state to false.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToggleChangeHandler implements Function1 {
    public final int mode;
    public final Function1 onChange;
    public final MutableState checkedState;

    public ToggleChangeHandler(Function1 onChange, MutableState checkedState, int mode) {
        this.mode = mode;
        this.onChange = onChange;
        this.checkedState = checkedState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // Modes 0 to 4 unbox the argument, so a null or non-Boolean value throws before
                // any handler runs.
                return ConfigPanelKt$ConfigPanel$15$1$1$1$1$1$1.onShowMapNamesChanged(this.onChange, this.checkedState, ((Boolean) obj).booleanValue());
            case 1:
                return ConfigPanelKt$ConfigPanel$15$1$1$1$1$1$2.onShowBuildingsChanged(this.onChange, this.checkedState, ((Boolean) obj).booleanValue());
            case 2:
                return ConfigPanelKt$ConfigPanel$15$1$1$1$1$1$3.onShowPhotoDataChanged(this.onChange, this.checkedState, ((Boolean) obj).booleanValue());
            case 3:
                return ConfigPanelKt$ConfigPanel$15$1$1$5$1$1$1.onCheckedChange(this.onChange, this.checkedState, ((Boolean) obj).booleanValue());
            case 4:
                return ConfigPanelKt$ConfigPanel$15$1$1$5$1$1$2.onMercatorSelected(this.onChange, this.checkedState, ((Boolean) obj).booleanValue());
            default:
                // The callback receives the Long first and the state is set to false only
                // afterwards, so the state is still unchanged while the callback runs; a non-Long
                // argument fails the cast before either step.
                this.onChange.invoke((Long) obj);
                this.checkedState.setValue(Boolean.FALSE);
                return Unit.INSTANCE;
        }
    }
}
