/*
 * Turns an Integer index into a new DetailDataPanel block and hands that block, with the stored
 * scope, to i4.C_2.z. The block receives the index, the callback, the Context and all five states.
 * A fresh block is built on every invoke, so two calls with the same index create two separate
 * blocks.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class IndexedLaunchAction implements Function1 {
    public final i4.A_2 scope;
    public final Function2 callback;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;
    public final MutableState fourthState;
    public final Context context;
    public final MutableState fifthState;

    public IndexedLaunchAction(i4.A_2 coroutineScope, Function2 function2, MutableState mutableState, MutableState mutableState2, MutableState mutableState3, MutableState mutableState4, Context context, MutableState mutableState5) {
        this.scope = coroutineScope;
        this.callback = function2;
        this.firstState = mutableState;
        this.secondState = mutableState2;
        this.thirdState = mutableState3;
        this.fourthState = mutableState4;
        this.context = context;
        this.fifthState = mutableState5;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument is unboxed, so a null or non-Integer value throws before any block is
        // built.
        int index = ((Integer) obj).intValue();
        MutableState mutableState = this.firstState;
        Context context = this.context;
        MutableState mutableState2 = this.fifthState;
        Function2 function2 = this.callback;
        MutableState mutableState3 = this.secondState;
        MutableState mutableState4 = this.thirdState;
        MutableState mutableState5 = this.fourthState;
        i4.A_2 coroutineScope = this.scope;
        // The locals are named out of order, but the block gets the states in constructor order:
        // first, second, third and fourth, then the Context, then fifth, then a trailing null.
        DetailDataPanelKt$DetailDataPanel$16$1$4$1$1$1$1 block = new DetailDataPanelKt$DetailDataPanel$16$1$4$1$1$1$1(index, function2, mutableState, mutableState3, mutableState4, mutableState5, context, mutableState2, null);
        // Whatever i4.C_2.z returns is discarded, so invoke always returns Unit.
        i4.C_2.z(coroutineScope, null, block, 3);
        return Unit.INSTANCE;
    }
}
