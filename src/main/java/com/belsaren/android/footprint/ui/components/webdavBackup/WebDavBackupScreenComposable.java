/*
 * Captures every argument of one WebDavBackupScreen call so that the Composer can re-run the
 * screen later with the same inputs. The generic two-argument invoke unboxes the Composer and the
 * int it is given, then delegates to the typed invoke. The typed invoke calls WebDavBackupScreen
 * again with the captured fields. It passes on only adjusted copies of the captured flag words and
 * ignores the change value supplied at re-run time.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

public final class WebDavBackupScreenComposable implements Function2 {
    public final List $items;
    public final Function0 $onDismiss;
    public final String $value;
    public final String $label;
    public final String $title;
    public final String $subtitle;
    public final String $hint;
    public final boolean $enabled;
    public final long $exportTime;
    public final Function4 $startContent;
    public final Function4 $centerContent;
    public final Function4 $endContent;
    public final List $options;
    public final boolean $showDivider;
    public final Function3 $header;
    public final Modifier.Companion $modifier;
    /**
     * Change flags captured from the original call. They are reused on every re-run instead of the
     * value passed to invoke.
     */
    public final int $$changed;
    /**
     * Default-argument mask from the original call, passed back unchanged so that the same
     * parameters fall back to their defaults.
     */
    public final int $$default;

    public WebDavBackupScreenComposable(String title, String subtitle, String hint, String label, boolean enabled, long exportTime, String value, List items, Function0 onDismiss, Function4 startContent, Function4 centerContent, Function4 endContent, List options, boolean showDivider, Function3 header, Modifier.Companion modifier, int changed, int defaults) {
        this.$title = title;
        this.$subtitle = subtitle;
        this.$hint = hint;
        this.$label = label;
        this.$enabled = enabled;
        this.$exportTime = exportTime;
        this.$value = value;
        this.$items = items;
        this.$onDismiss = onDismiss;
        this.$startContent = startContent;
        this.$centerContent = centerContent;
        this.$endContent = endContent;
        this.$options = options;
        this.$showDivider = showDivider;
        this.$header = header;
        this.$modifier = modifier;
        this.$$changed = changed;
        this.$$default = defaults;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Throws ClassCastException if the second argument is not a Number.
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(Composer composer, int changed) {
        // Sets the lowest bit of the captured flags and normalises them through updateChangedFlags
        // before handing them to the screen. The incoming changed argument is not used.
        WebDavBackupScreenKt.WebDavBackupScreen(this.$title, this.$subtitle, this.$hint, this.$label, this.$enabled, this.$exportTime, this.$value, this.$items, this.$onDismiss, this.$startContent, this.$centerContent, this.$endContent, this.$options, this.$showDivider, this.$header, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1), this.$$default);
    }
}
