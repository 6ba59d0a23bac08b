/*
 * Function2 that, given a Composer, calls either AboutScreenKt.aboutItem or
 * GuideScreenComponents.PermissionItem with a stored text, click callback and enabled flag. The
 * two constructors differ only in parameter order, and that order fixes kind: (String, Function0,
 * boolean, int) sets 0 and (String, boolean, Function0, int) sets 1.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.ui.components.guideScreen.GuideScreenComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextComposableLambda implements Function2 {
    /**
     * 0 reaches aboutItem through the default branch and 1 selects PermissionItem; any other value
     * would also reach aboutItem.
     */
    public final int kind;
    public final String text;
    public final Function0 onClick;
    public final boolean enabled;
    public final int changedFlags;

    public TextComposableLambda(String text, Function0 onClick, boolean enabled, int changedFlags) {
        this.kind = 0;
        this.text = text;
        this.onClick = onClick;
        this.enabled = enabled;
        this.changedFlags = changedFlags;
    }

    public TextComposableLambda(String text, boolean enabled, Function0 onClick, int changedFlags) {
        this.kind = 1;
        this.text = text;
        this.enabled = enabled;
        this.onClick = onClick;
        this.changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(final Object p1, final Object p2) {
        final int kind = this.kind;
        final Object o = p1;
        // The Composer cast and the Integer unboxing both run before the switch, and the Integer's
        // value is ignored.
        final Composer c = (Composer)o;
        ((Integer)p2).intValue();
        switch (kind) {
            default: {
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                final Function0 onClick = this.onClick;
                final boolean enabled = this.enabled;
                // Both targets take flags and Composer first, then text, callback and enabled,
                // which differs from either constructor's order.
                AboutScreenKt.aboutItem(updatedFlags, c, this.text, onClick, enabled);
                return Unit.INSTANCE;
            }
            case 1: {
                final int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 0x1);
                final boolean enabled = this.enabled;
                final Function0 onClick = this.onClick;
                GuideScreenComponents.PermissionItem(updatedFlags, c, this.text, onClick, enabled);
                return Unit.INSTANCE;
            }
        }
    }
}
