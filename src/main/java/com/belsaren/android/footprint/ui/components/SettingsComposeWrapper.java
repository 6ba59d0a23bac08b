/*
 * Replays one of two parameterless composables on recomposition. Kind 0 runs VipBenefitsCard, and
 * any other kind runs SimpleFunctionsList.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.settingScreen.SettingsScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 无参可组合函数的重组回调
 */
public final class SettingsComposeWrapper implements Function2 {
    public final int changedBits;
    public final int kind;

    public SettingsComposeWrapper(int changedBits, int kind) {
        this.kind = kind;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        switch (kind) {
            // Only the composer and the adjusted bits are passed. ChangedBits | 1 sets Compose's
            // force flag before updateChangedFlags, and the Int argument of invoke is not read.
            case 0 -> { DialogStateController.VipBenefitsCard(composer, RecomposeScopeImplKt.updateChangedFlags(changedBits | 1)); return Unit.INSTANCE; }
            default -> { SettingsScreenKt.SimpleFunctionsList(composer, RecomposeScopeImplKt.updateChangedFlags(changedBits | 1)); return Unit.INSTANCE; }
        }
    }
}
