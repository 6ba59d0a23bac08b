/*
 * Replays TimelineComponentsKt.timelineRow as a Function2 of Composer and Integer. It captures a
 * ThemeConfig, enabled and selected flags, a long tint, an ImageVector icon and a ComposableLambda
 * label. invoke rebuilds the changed flags from the stored word with bit 0 set and forwards the
 * captured values unchanged and in constructor order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import theme.ThemeConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RecorderIconComposable implements Function2 {
    public final ThemeConfig data;
    public final boolean enabled;
    public final boolean selected;
    public final long tint;
    public final ImageVector icon;
    public final androidx.compose.runtime.internal.ComposableLambda label;
    public final int flags;

    public RecorderIconComposable(ThemeConfig data, boolean enabled, boolean selected, long tint, ImageVector icon, androidx.compose.runtime.internal.ComposableLambda label, int flags) {
        this.data = data;
        this.enabled = enabled;
        this.selected = selected;
        this.tint = tint;
        this.icon = icon;
        this.label = label;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        Composer $composer = (Composer) arg1;
        ((Integer) arg2).getClass();
        // flags is final, so each invoke passes timelineRow the same $changed value.
        int $changed = RecomposeScopeImplKt.updateChangedFlags(this.flags | 0x01);
        ImageVector icon = this.icon;
        androidx.compose.runtime.internal.ComposableLambda label = this.label;
        // The label lambda is passed on but never called by this class, so anything it draws
        // depends on timelineRow.
        TimelineComponentsKt.timelineRow(this.data, this.enabled, this.selected, this.tint, icon, label, $composer, $changed);
        return Unit.INSTANCE;
    }
}
