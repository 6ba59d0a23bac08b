/*
 * Captures the arguments of one MapStyleButton call and replays it when invoked with a Composer,
 * setting the lowest bit of the stored flag word first.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.painter.Painter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class IconButtonLambda implements Function2 {
    public final String label;
    public final Function0 onClick;
    public final Modifier.Companion modifier;
    public final Painter icon;
    public final boolean enabled;
    public final int changedFlags;
    public final boolean selected;


    /**
     * Parameters arrive in MapStyleButton's order (label, enabled, selected, onClick, modifier,
     * icon), which differs from the order the fields are declared in. Keep the two booleans
     * straight: enabled comes before selected.
     */
    public IconButtonLambda(String str, boolean z, boolean z2, Function0 function0, Modifier.Companion companion, Painter painter, int i) {
        this.label = str;
        this.enabled = z;
        this.selected = z2;
        this.onClick = function0;
        this.modifier = companion;
        this.icon = painter;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        // For example, a stored flag of 0 becomes 1 before updateChangedFlags.
        int iUpdateChangedFlags = this.changedFlags | 1;
        Composer composer2 = (Composer) composer;
        ConfigPanelComposables.MapStyleButton(this.label, this.enabled, this.selected, this.onClick, this.modifier, this.icon, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags));
        return Unit.INSTANCE;
    }
}
