/*
 * Holds the arguments of a SecondGuidePage call and re-issues that call as a (Composer, Integer)
 * function. Each invoke passes the stored padding, spacing, PermissionManager, and confirm and
 * dismiss callbacks, along with the given composer. It also passes the stored flags with bit 0
 * set, run through updateChangedFlags.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.utils.PermissionManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PermissionGuideRecompose implements Function2 {
    public final float padding;
    public final float spacing;
    public final PermissionManager guideState;
    public final Function0 onConfirm;
    public final Function0 onDismiss;
    public final int changedFlags;

    public PermissionGuideRecompose(float padding, float spacing, PermissionManager permissionManager,
                                    Function0 onConfirm, Function0 onDismiss, int changedFlags) {
        this.padding = padding;
        this.spacing = spacing;
        this.guideState = permissionManager;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        ((Integer) p2).intValue();
        // For example, stored flags 4 become 5 before updateChangedFlags is applied.
        GuideScreenComponents.SecondGuidePage(this.padding, this.spacing, this.guideState, this.onConfirm, this.onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
