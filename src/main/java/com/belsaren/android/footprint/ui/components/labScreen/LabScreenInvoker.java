/*
 * Captures every argument of one permission status row: title, subtitle, granted and required
 * flags, action text and action. The row can then be drawn later by calling this object with a
 * Composer.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabScreenInvoker implements Function2 {

    public final String title;
    public final String subtitle;
    public final boolean granted;
    public final boolean required;
    public final String actionText;
    public final Function0 onAction;
    public final int changedFlags;
    /**
     * Passed to permissionStatusItem unchanged, unlike changedFlags.
     */
    public final int defaultFlags;

    public LabScreenInvoker(String title, String subtitle, boolean granted, boolean required, String actionText, Function0 onAction, int changedFlags, int defaultFlags) {
        this.title = title;
        this.subtitle = subtitle;
        this.granted = granted;
        this.required = required;
        this.actionText = actionText;
        this.onAction = onAction;
        this.changedFlags = changedFlags;
        this.defaultFlags = defaultFlags;
    }

    public Object invoke(Object composer, Object changed) {
        composer = (Composer)composer;
        ((Number)changed).intValue();
        // Only the captured changedFlags go through updateChangedFlags, with bit 0 forced on, so 0
        // becomes 1. defaultFlags follows as the last argument exactly as given.
        PermissionCheckScreenKt.permissionStatusItem(this.title, this.subtitle, this.granted, this.required, this.actionText, this.onAction, (Composer)composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.defaultFlags);
        return Unit.INSTANCE;
    }
}
