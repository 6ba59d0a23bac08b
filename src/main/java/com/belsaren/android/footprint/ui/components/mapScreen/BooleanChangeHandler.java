/*
 * Adapts a Boolean change callback, such as a switch's onCheckedChange, to one of two handlers
 * that receive the same two callbacks, item list and two Compose state holders. Mode 0 picks the
 * first handler and any other mode picks the second.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class BooleanChangeHandler implements Function1 {
    public final int mode;
    public final Function1 onFirst;
    public final List items;
    public final Function1 onSecond;
    public final MutableState firstState;
    public final MutableState secondState;

    public BooleanChangeHandler(Function1 onFirst, List items, Function1 onSecond, MutableState firstState, MutableState secondState, int mode) {
        this.mode = mode;
        this.onFirst = onFirst;
        this.items = items;
        this.onSecond = onSecond;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Unboxing assumes the caller always passes a non-null Boolean; a null would throw before
        // either handler runs.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        switch (this.mode) {
            case 0:
                return ConfigPanelKt$ConfigPanel$15$1$1$4$1$1$1.onCheckedChange(this.onFirst, this.items, this.onSecond, this.firstState, this.secondState, booleanValue);
            default:
                return ConfigPanelKt$ConfigPanel$15$1$1$4$1$1$2.onCheckedChange(this.onFirst, this.items, this.onSecond, this.firstState, this.secondState, booleanValue);
        }
    }
}
