/*
 * Replays either ConfigPanelComposables.ConfigItem or MapScreenComponents.showTimelinePicker with
 * captured arguments; which one is fixed by the constructor that built the object. The generic
 * fields, and even the two int flag fields, mean different things per mode, and invoke reads them
 * accordingly.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import theme.ThemeConfig;

public final class TitleLambda implements Function2 {
    public final ThemeConfig theme;
    public final Object content;
    public final int mode;
    public final Object first;
    public final int changedFlags;
    public final Object second;
    public final int changedFlags2;


    /**
     * In mode 0, first and second are the ConfigItem strings, content is the ComposableLambda, and
     * both ints are flag words.
     */
    public TitleLambda(String first, String second, ThemeConfig theme, ComposableLambda content, int flags, int flags2) {
        this.mode = 0;
        this.first = first;
        this.second = second;
        this.theme = theme;
        this.content = content;
        this.changedFlags = flags;
        this.changedFlags2 = flags2;
    }

    @Override
    public final Object invoke(Object composer, Object num) {
        if (this.mode != 0) {
            // In mode 1, changedFlags holds the current index, so only changedFlags2 is a flag
            // word; it gets bit 0 set and goes through updateChangedFlags.
            int iUpdateChangedFlags = this.changedFlags2 | 1;
            Composer composer2 = (Composer) composer;
            MapScreenComponents.showTimelinePicker((List) this.first, this.changedFlags, (Function2) this.second, this.theme, (Modifier.Companion) this.content, composer2, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags));
            return Unit.INSTANCE;
        }

        int iUpdateChangedFlags2 = this.changedFlags | 1;
        Composer composer3 = (Composer) composer;
        // Mode 0 sets bit 0 on changedFlags and runs it through updateChangedFlags, but passes
        // changedFlags2 exactly as stored.
        ConfigPanelComposables.ConfigItem((String) this.first, (String) this.second, this.theme, (ComposableLambda) this.content, composer3, RecomposeScopeImplKt.updateChangedFlags(iUpdateChangedFlags2), this.changedFlags2);
        return Unit.INSTANCE;
    }

    /**
     * Mode 1 stores currentIndex in changedFlags and the modifier in content, matching the casts
     * in the mode 1 branch.
     */
    public TitleLambda(List sessions, int currentIndex, Function2 onConfirm, ThemeConfig theme, Modifier.Companion modifier, int flags) {
        this.mode = 1;
        this.first = sessions;
        this.changedFlags = currentIndex;
        this.second = onConfirm;
        this.theme = theme;
        this.content = modifier;
        this.changedFlags2 = flags;
    }
}
