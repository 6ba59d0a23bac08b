/*
 * Stores every argument of BaiduBackupUiKt.drawBackupScreen so the screen can be drawn again later
 * with a new Composer. Invoke passes the eighteen stored values through in the order the
 * constructor received them. It adds the Composer, a changed mask with its lowest bit forced, and
 * the untouched default mask.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BaiduBackupScreenContent implements Function2 {
    /**
     * Each parameter fills the field of the same role. onDismiss takes an Integer rather than
     * having no arguments, and items and onItemClick are raw types, so their element and argument
     * types are not checked here.
     */
    public BaiduBackupScreenContent(boolean $enabled,
                             String $title,
                             String $subtitle,
                             boolean $checked,
                             long $timestamp,
                             List $items,
                             boolean $selected,
                             List<String> $options,
                             Function0<Unit> $onBackClick, Function0<Unit> $onRefresh,
                             Function1<? super Boolean, Unit> $onSelect, Function0<Unit> $onConfirm, Function1<? super Integer, Unit> $onFilterChange,
                             Function1<? super Boolean, Unit> $onToggle,
                             Function1 $onItemClick,
                             Function0<Unit> $onRetry, Function1<? super Integer, Unit> onDismiss, Modifier.Companion modifier, int $changed, int $default) {
        this.enabled = $enabled;
        this.title = $title;
        this.subtitle = $subtitle;
        this.checked = $checked;
        this.timestamp = $timestamp;
        this.items = $items;
        this.selected = $selected;
        this.options = $options;
        this.onBackClick = $onBackClick;
        this.onRefresh = $onRefresh;
        this.onSelect = $onSelect;
        this.onConfirm = $onConfirm;
        this.onFilterChange = $onFilterChange;
        this.onToggle = $onToggle;
        this.onItemClick = $onItemClick;
        this.onRetry = $onRetry;
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.changedFlags = $changed;
        this.defaultFlags = $default;
    }

    // drawBackupScreen() 的参数
    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final boolean checked;
    public final long timestamp;
    public final List items;
    public final boolean selected;
    public final List<String> options;
    public final Function0<Unit> onBackClick;
    public final Function0<Unit> onRefresh;
    public final Function1<? super Boolean, Unit> onSelect;
    public final Function0<Unit> onConfirm;
    public final Function1<? super Integer, Unit> onFilterChange;
    public final Function1<? super Boolean, Unit> onToggle;
    public final Function1 onItemClick;
    public final Function0<Unit> onRetry;
    public final Function1<? super Integer, Unit> onDismiss;
    public final Modifier.Companion modifier;
    public final int changedFlags;
    public final int defaultFlags;

    @Override
    public final Object invoke(Object composer, Object $this_BaiduBackupDrawer) {
        ((Integer) $this_BaiduBackupDrawer).intValue();
        // ORing in 1 sets the lowest bit of the changed mask so that Compose recomposes
        // drawBackupScreen even if no argument changed; for example, a stored mask of 6 (binary
        // 110) goes in as 7.
        int $dirty = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        // The default mask is passed on as it is. A set bit tells drawBackupScreen to use its own
        // default for that parameter.
        int $dirty1 = this.defaultFlags;
        // The values must stay in drawBackupScreen's parameter order. Several neighbours share a
        // type: the Function0 callbacks, onSelect and onToggle, and onFilterChange and onDismiss.
        // Swapping two of them would still compile but would wire the wrong callback.
        BaiduBackupUiKt.drawBackupScreen(this.enabled,
                this.title,
                this.subtitle,
                this.checked,
                this.timestamp,
                this.items,
                this.selected,
                this.options,
                this.onBackClick,
                this.onRefresh,
                this.onSelect,
                this.onConfirm,
                this.onFilterChange,
                this.onToggle,
                this.onItemClick,
                this.onRetry,
                this.onDismiss,
                this.modifier,
                (Composer) composer,
                $dirty, $dirty1);
        return Unit.INSTANCE;
    }
}
