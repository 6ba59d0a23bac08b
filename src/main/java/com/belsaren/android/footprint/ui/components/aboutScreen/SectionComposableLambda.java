/*
 * Function2 that, given a Composer, calls one of three composables, each taking two Function0
 * callbacks, a Composer and flags. Kind 0 calls deleteAccountConfirmDialog, kind 1
 * beianConfirmDialog, and any other kind PrivacyPolicyScreenKt.privacyPolicyScreen; the two
 * callbacks go to each target in the same order.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.privacyPolicy.PrivacyPolicyScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SectionComposableLambda implements Function2 {
    public final int kind;
    public final Function0 onClick;
    public final Function0 onLongClick;
    /**
     * Stored flags; each branch ORs in 0x1 and applies updateChangedFlags before the call, so 0
     * becomes updateChangedFlags(1).
     */
    public final int changedFlags;

    public SectionComposableLambda(Function0 onClick, Function0 onLongClick, int changedFlags, int kind) {
        this.kind = kind;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        final int kind = this.kind;
        final Object o = p1;
        // The Composer cast and the Integer unboxing happen before the switch, so a wrong argument
        // type fails for every kind; the Integer's value is not used.
        final Composer c = (Composer)o;
        ((Integer)p2).intValue();
        switch (kind) {
            case 0: {
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                AboutScreenKt.deleteAccountConfirmDialog(this.onClick, this.onLongClick, c, updatedFlags);
                return Unit.INSTANCE;
            }
            case 1: {
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                AboutScreenKt.beianConfirmDialog(this.onClick, this.onLongClick, c, updatedFlags);
                return Unit.INSTANCE;
            }
            default: {
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                PrivacyPolicyScreenKt.privacyPolicyScreen(this.onClick, this.onLongClick, c, updatedFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
