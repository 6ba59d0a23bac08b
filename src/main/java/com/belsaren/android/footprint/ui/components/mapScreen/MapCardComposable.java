/*
 * Captures the arguments of an AppHeaderKt.AppHeader call and, when invoked with a Composer,
 * repeats that call in the same argument order. Only the Composer comes from the invocation. The
 * changed flags are rebuilt from the stored $arg, the second argument is only unboxed, and the
 * invocation returns Unit.INSTANCE.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import blur.BlurState;

public final class MapCardComposable implements Function2 {
    public final int $onThemeChange;
    public final int this_setupSettingsViewModel;
    public final boolean this_runCatching;
    public final BlurState settingRow;
    public final String $onLanguageChange;
    public final Modifier prependDashSeparator;
    public final int $arg;

    public MapCardComposable(final int $onThemeChange, final int this_setupSettingsViewModel,
            final boolean this_runCatching, final BlurState settingRow, final String $onLanguageChange,
            final Modifier prependDashSeparator, final int $arg) {
        this.$onThemeChange = $onThemeChange;
        this.this_setupSettingsViewModel = this_setupSettingsViewModel;
        this.this_runCatching = this_runCatching;
        this.settingRow = settingRow;
        this.$onLanguageChange = $onLanguageChange;
        this.prependDashSeparator = prependDashSeparator;
        this.$arg = $arg;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // Both arguments are cast. A first argument that is not a Composer, or a second that is
        // not a Number, throws ClassCastException, and a null second argument throws
        // NullPointerException on unboxing.
        final Composer composer = (Composer) o;
        ((Number) o2).intValue();
        // OR-ing in 0x1 forces the lowest flag bit on before normalising, so an $arg of 0 becomes
        // 1 and 6 becomes 7.
        final int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.$arg | 0x1);
        final String onLanguageChange = this.$onLanguageChange;
        final Modifier prependDashSeparator = this.prependDashSeparator;
        // Arguments reach AppHeader in constructor order: the two ints, the boolean, the
        // BlurState, the String and the Modifier. The Composer and the recomputed flags follow
        // them.
        AppHeaderKt.AppHeader(this.$onThemeChange, this.this_setupSettingsViewModel, this.this_runCatching,
                this.settingRow, onLanguageChange, prependDashSeparator, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
