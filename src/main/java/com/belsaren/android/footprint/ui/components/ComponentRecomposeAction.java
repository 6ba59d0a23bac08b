/*
 * Holds the arguments of ImportActionCard so that invoke can call it again with a Composer and an
 * Integer. Text, click callback, colour, enabled state and description pass through unchanged.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComponentRecomposeAction implements Function2 {
    public final String text;
    public final Function0 onClick;
    /**
     * The colour is kept and forwarded as a raw long, with no conversion here.
     */
    public final long color;
    public final boolean enabled;
    public final String description;
    public final int changed;
    /**
     * defaults is forwarded exactly as stored, while changed is adjusted first.
     */
    public final int defaults;

    public ComponentRecomposeAction(String text, Function0 onClick, long color, boolean enabled, String description, int changed, int defaults) {
        this.text = text;
        this.onClick = onClick;
        this.color = color;
        this.enabled = enabled;
        this.description = description;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // changed gets its lowest bit set before updateChangedFlags, for example 0 becomes 1 and 6
        // becomes 7.
        ComponentRecomposeActionKT.ImportActionCard(this.text, this.onClick, this.color, this.enabled, this.description, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
        return Unit.INSTANCE;
    }
}
