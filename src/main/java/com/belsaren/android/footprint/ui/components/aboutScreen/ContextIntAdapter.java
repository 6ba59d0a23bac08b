/*
 * Function1 that takes an Integer and passes it on with a stored source object: kind 0 treats the
 * source as a Context for openMenuLink, any other kind as a MutableState for
 * showDeleteAccountDialog.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class ContextIntAdapter implements Function1 {
    public final int kind;
    public final Object source;

    public ContextIntAdapter(Object source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke(Object p1) {
        final int kind = this.kind;
        // Unboxing happens before the switch, so a null argument throws NullPointerException for
        // every kind.
        final int intValue = (Integer)p1;
        switch (kind) {
            default: {
                return AboutScreenKt$AboutScreen$2$1$1$4.showDeleteAccountDialog((MutableState)this.source, intValue);
            }
            case 0: {
                return AboutScreenKt$AboutScreen$2$1$1$2.openMenuLink((Context)this.source, intValue);
            }
        }
    }
}
