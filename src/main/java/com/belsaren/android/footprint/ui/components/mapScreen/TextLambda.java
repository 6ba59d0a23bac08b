/*
 * Captures the arguments of one autoScaleText call and draws that text again with the Composer
 * passed to invoke.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class TextLambda implements Function2 {
    public final long backgroundColor;
    public final long borderColor;
    public final String text;
    public final TextStyle textStyle;
    public final long color;
    public final Modifier.Companion modifier;
    public final int changedFlags;


    /**
     * The three longs arrive as color, backgroundColor and borderColor, in that order. All are
     * plain long, so swapping them compiles and only changes what is drawn.
     */
    public TextLambda(String str, TextStyle textStyle, Modifier.Companion companion, long j, long j2, long j3, int i) {
        this.text = str;
        this.textStyle = textStyle;
        this.modifier = companion;
        this.color = j;
        this.backgroundColor = j2;
        this.borderColor = j3;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        // Bit 0 of the stored flags is set before updateChangedFlags, e.g. 8 becomes 9.
        int iUpdateChangedFlags = this.changedFlags | 1;
        Composer composer2 = (Composer) composer;
        MapCurrentStateInfoCardKt.autoScaleText(this.text, this.textStyle, this.modifier, this.color, this.backgroundColor, this.borderColor, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags));
        return Unit.INSTANCE;
    }
}
