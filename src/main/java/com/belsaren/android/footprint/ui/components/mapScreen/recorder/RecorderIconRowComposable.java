/*
 * Wraps TimelineComponentsKt.timelineRail as a Function2 of Composer and Integer. It captures a
 * ThemeConfig, enabled and selected flags, a long tint and an ImageVector icon, with no label.
 * invoke forwards them in order, together with changed flags rebuilt from the stored word with bit
 * 0 set.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import theme.ThemeConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RecorderIconRowComposable implements Function2 {
    public final ThemeConfig data;
    public final boolean enabled;
    public final boolean selected;
    public final long tint;
    public final ImageVector icon;
    public final int flags;

    public RecorderIconRowComposable(ThemeConfig data, boolean enabled, boolean selected, long tint, ImageVector icon, int flags) {
        this.data = data;
        this.enabled = enabled;
        this.selected = selected;
        this.tint = tint;
        this.icon = icon;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        long tint = this.tint;
        ImageVector icon = this.icon;
        // enabled and selected are adjacent booleans, so swapping them compiles. tint is forwarded
        // as the raw long with no conversion.
        TimelineComponentsKt.timelineRail(this.data, this.enabled, this.selected, tint, icon, $composer, $changed);
        return Unit.INSTANCE;
    }
}
