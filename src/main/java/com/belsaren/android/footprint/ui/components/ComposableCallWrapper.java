/*
 * Captures every argument of VersionUpdateDialog and replays the call when invoked with a
 * Composer. The two version numbers, the force flag, the message and the update, dismiss and skip
 * callbacks are forwarded unchanged. Only the changed flags are adjusted, and the Integer argument
 * is checked but not used.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposableCallWrapper implements Function2 {
    /**
     * The version numbers are stored as given; no ordering between current and latest is checked
     * here.
     */
    public final int currentVersion;
    public final int latestVersion;
    public final boolean forceUpdate;
    public final String message;
    public final Function0 onUpdate;
    public final Function0 onDismiss;
    /**
     * The three callbacks are kept without null checks, so whatever was passed reaches
     * VersionUpdateDialog.
     */
    public final Function0 onSkip;
    public final int changed;

    public ComposableCallWrapper(int currentVersion, int latestVersion, boolean forceUpdate, String message, Function0 onUpdate, Function0 onDismiss, Function0 onSkip, int changed) {
        this.currentVersion = currentVersion;
        this.latestVersion = latestVersion;
        this.forceUpdate = forceUpdate;
        this.message = message;
        this.onUpdate = onUpdate;
        this.onDismiss = onDismiss;
        this.onSkip = onSkip;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // changed has its lowest bit forced on before updateChangedFlags, so a stored 2 becomes 3.
        DialogComponentsKt.VersionUpdateDialog(this.currentVersion, this.latestVersion, this.forceUpdate, this.message, this.onUpdate, this.onDismiss, this.onSkip, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
        return Unit.INSTANCE;
    }
}
