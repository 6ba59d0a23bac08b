/*
 * Replays either a VipPlanCard or a themeToggleBadge call when Compose restarts its scope. The
 * first constructor sets kind 0 and stores a SubscriptionPlan. The second sets kind 1 and stores a
 * Modifier.Companion in the same plan slot. Invoke casts that slot back according to kind and
 * forwards the saved values with the composer.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.api.ApiService.SubscriptionPlan;
import com.belsaren.android.footprint.ui.components.mapScreen.StayPointRenderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * VipPlanCard / themeToggleBadge 的重组回调
 */
public final class SubscriptionComposeWrapper implements Function2 {
    /**
     * Plan is typed Object because it holds a SubscriptionPlan for kind 0 and a Modifier.Companion
     * for kind 1.
     */
    public final Object plan;
    public final boolean enabled;
    public final Function0<Unit> onClick;
    public final boolean flag;
    public final int changedBits;
    public final int kind;

    public SubscriptionComposeWrapper(SubscriptionPlan plan, boolean enabled,
            Function0<Unit> onClick, boolean flag,
            int changedBits) {
        this.kind = 0;
        this.plan = plan;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flag = flag;
        this.changedBits = changedBits;
    }

    public SubscriptionComposeWrapper(boolean enabled, Function0<Unit> onClick,
            boolean flag, Modifier.Companion plan, int changedBits) {
        this.kind = 1;
        this.enabled = enabled;
        this.onClick = onClick;
        this.flag = flag;
        this.plan = plan;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        switch (kind) {
            // Both branches OR the saved bits with 1, the force flag, and adjust them with
            // updateChangedFlags. The Int passed to invoke is not read.
            case 0 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            SubscriptionPlan plan = (SubscriptionPlan) this.plan;
            Function0<Unit> onClick = (Function0<Unit>) this.onClick; DialogStateController.VipPlanCard(plan, enabled, onClick, flag, composer, updateChangedFlags); return Unit.INSTANCE; }
            // Default handles kind 1 and any other value, so it runs themeToggleBadge.
            default -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            boolean flag = this.flag;
            Modifier.Companion modifier = (Modifier.Companion) plan;
            StayPointRenderer.themeToggleBadge(enabled, (Function0<Unit>) onClick, flag, modifier, composer, updateChangedFlags); return Unit.INSTANCE; }
        }
    }
}
