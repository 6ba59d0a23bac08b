/*
 * Lets TimelineComponentsKt.stayRow be called later as a Function2 of Composer and Integer. It
 * holds stayRow's StayPoint header, three booleans, a ThemeConfig, the sessionState object, a
 * select callback, content and footer lambdas, a swipe callback and a flags word. invoke only
 * unpacks the Composer, rebuilds the changed flags and forwards every field in constructor order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.mapScreen.StayPoint;

import theme.ThemeConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import t2.n;

public final class RecorderComposable implements Function2 {
    public final StayPoint header;
    public final boolean enabled;
    public final boolean expanded;
    public final boolean visible;
    public final ThemeConfig data;
    public final n sessionState;
    public final Function1 onSelect;
    public final Function2 content;
    public final Function2 footer;
    public final Function1 onSwipe;
    public final int flags;

    public RecorderComposable(StayPoint header, boolean enabled, boolean expanded, boolean visible, ThemeConfig data, n sessionState, Function1 onSelect, Function2 content, Function2 footer, Function1 onSwipe, int flags) {
        this.header = header;
        this.enabled = enabled;
        this.expanded = expanded;
        this.visible = visible;
        this.data = data;
        this.sessionState = sessionState;
        this.onSelect = onSelect;
        this.content = content;
        this.footer = footer;
        this.onSwipe = onSwipe;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        // Bit 0 is set on the stored flags before updateChangedFlags. flags itself stays
        // untouched, so each invoke computes the same value.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        Function2 footer = this.footer;
        Function1 onSwipe = this.onSwipe;
        // enabled, expanded and visible are three adjacent booleans, and onSelect and onSwipe are
        // both Function1, so a reordering here would compile silently. Their order must mirror
        // stayRow's signature.
        TimelineComponentsKt.stayRow(this.header, this.enabled, this.expanded, this.visible, this.data, this.sessionState, this.onSelect, this.content, footer, onSwipe, $composer, $changed);
        return Unit.INSTANCE;
    }
}
