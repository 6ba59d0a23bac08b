/*
 * Stores the arguments of DataBackupScreenKt.backupMethodCard and draws the card again when
 * invoked with a Composer. It passes a changed mask with its lowest bit forced and the default
 * mask exactly as stored.
 */
package com.belsaren.android.footprint.ui.components.dataBackup;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DataBackupItemComposable implements Function2 {
    /**
     * The parameter names do not match the fields they fill: $message goes to subtitle, $colors to
     * painter, $subtitle to enabled and $modifier to onClick. The fields keep the order that
     * backupMethodCard expects.
     */
    public DataBackupItemComposable(String $title, String $message, ImageVector $icon, Painter $colors, long $iconTint, boolean $subtitle, Function0<Unit> $modifier, int $changed, int $default) {
        this.title = $title;
        this.subtitle = $message;
        this.icon = $icon;
        this.painter = $colors;
        this.tint = $iconTint;
        this.enabled = $subtitle;
        this.onClick = $modifier;
        this.changedFlags = $changed;
        this.defaultFlags = $default;
    }

    // backupMethodCard() 的参数
    public final String title;
    public final String subtitle;
    public final ImageVector icon;
    public final Painter painter;
    public final long tint;
    public final boolean enabled;
    public final Function0<Unit> onClick;
    public final int changedFlags;
    public final int defaultFlags;

    @Override
    public final Object invoke(Object composer, Object $this_backupButtonDrawer) {
        ((Integer) $this_backupButtonDrawer).getClass();
        int $dirty = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        // Unlike the changed mask, the default mask is passed through without changes.
        int $canWork = this.defaultFlags;
        Function0 $onClick = this.onClick;
        DataBackupScreenKt.backupMethodCard(this.title, this.subtitle, this.icon, this.painter, this.tint, this.enabled, $onClick, (Composer) composer, $dirty, $canWork);
        return Unit.INSTANCE;
    }
}
