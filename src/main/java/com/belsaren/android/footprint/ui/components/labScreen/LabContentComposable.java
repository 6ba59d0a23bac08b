/*
 * Wraps two composables that take a text and a color as Function2 callbacks. Mode 0 draws an info
 * section with a title, subtitle, color and nested content. Mode 1 draws a map control button with
 * a click action, icon, label and color. Each constructor fixes the mode and decides what primary
 * and secondary hold, and invoke casts them back by mode.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;

import com.belsaren.android.footprint.ui.components.mapScreen.MapControlButtonsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabContentComposable implements Function2 {

    public final int mode;
    public final String text;
    /**
     * Subtitle string in mode 0, click Function0 in mode 1.
     */
    public final Object primary;
    public final long color;
    /**
     * Nested ComposableLambda in mode 0, boxed icon Integer in mode 1.
     */
    public final Object secondary;
    public final int changedFlags;

    public LabContentComposable(String text, String subtitle, long color, ComposableLambda content, int changedFlags) {
        this.mode = 0;
        this.text = text;
        this.primary = subtitle;
        this.color = color;
        this.secondary = content;
        this.changedFlags = changedFlags;
    }

    public LabContentComposable(Function0 onClick, Integer icon, String text, long color, int changedFlags) {
        this.mode = 1;
        this.primary = onClick;
        this.secondary = icon;
        this.text = text;
        this.color = color;
        this.changedFlags = changedFlags;
    }

    public Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer)composerArg;
        ((Number)changedArg).intValue();
        switch(this.mode) {
            case 0:
                // color is passed through as the raw long it was built with. changedFlags gets bit
                // 0 set before updateChangedFlags, so 4 becomes 5; the map button branch does the
                // same.
                BleLabScreenKt.infoSection(this.text, (String)this.primary, this.color, (ComposableLambda)this.secondary, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                MapControlButtonsKt.mapControlButtonWithLabel((Function0)this.primary, (Integer)this.secondary, this.text, this.color, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
        }
    }
}
