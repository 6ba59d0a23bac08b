/*
 * Captures the padding, spacing, click callback and changed flags of a FirstGuidePage call so it
 * can be replayed as a (Composer, Integer) function. Each invoke re-calls
 * GuideScreenComponents.FirstGuidePage with the supplied composer and with the stored flags, bit 0
 * set, passed through updateChangedFlags.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class GuideRecomposeWithCallback implements Function2 {
    public final float padding;
    public final float spacing;
    public final Function0 onClick;
    public final int changedFlags;

    public GuideRecomposeWithCallback(float padding, float spacing, Function0 onClick, int changedFlags) {
        this.padding = padding;
        this.spacing = spacing;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        GuideScreenComponents.FirstGuidePage(this.padding, this.spacing, this.onClick, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
