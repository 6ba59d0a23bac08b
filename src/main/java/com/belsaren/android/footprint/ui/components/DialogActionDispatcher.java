/*
 * Defers one of two dialog actions behind a Function0. Mode 0 calls clearPhotosOnClick with a
 * scope, a MutableState and a Context. Any other mode calls cbThenDismiss with a Function1, a
 * RecordMode and a Function0. The three Object fields are cast on each invoke, so their runtime
 * types must match the mode or a ClassCastException follows.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogActionDispatcher implements Function0 {
    public final int mode;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * The first argument goes into first and the mode is the second argument, ahead of the
     * remaining two objects.
     */
    public DialogActionDispatcher(Object obj, int i, Object obj2, Object obj3) {
        this.mode = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The helper's return value is returned as is, not replaced by Unit.
                return PhotoImportScreenKt$PhotoImportScreen$4.clearPhotosOnClick((i4.A_2) this.first, (MutableState) this.second, (Context) this.third);
            default:
                return RecordModeDialogKt$RecordModeDialog$4$3.cbThenDismiss((Function1) this.first, (RecordMode) this.second, (Function0) this.third);
        }
    }
}
