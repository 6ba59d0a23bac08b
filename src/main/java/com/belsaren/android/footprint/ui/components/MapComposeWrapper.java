/*
 * Replays one of three composables, yearColumn, MapSearchView or renameDialog, when Compose
 * restarts its scope, chosen by the kind each constructor sets. The slots first, second, onClick
 * and modifier are shared between kinds, so their contents depend on the constructor used. Invoke
 * casts them back for the current kind and forwards them with the composer and adjusted change
 * bits.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.mapScreen.MapSearchViewKt;
import com.belsaren.android.footprint.ui.components.mapScreen.recorder.RecorderDialogs;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import theme.ThemeConfig;

/**
 * yearColumn / MapSearchView / renameDialog 的重组回调
 */
public final class MapComposeWrapper implements Function2 {
    public final Object first;
    public final Object second;
    public final Function1<Object, Unit> onChange;
    /**
     * OnClick holds a ThemeConfig for kinds 0 and 2, and a Function0 only for kind 1.
     */
    public final Object onClick;
    public final Object modifier;
    public final int changedBits;
    public final int kind;

    // renameDialog
    public MapComposeWrapper(String first, ThemeConfig onClick,
            Function1<Object, Unit> onChange, Function0<Unit> second,
            Function1<Object, Unit> modifier, int changedBits) {
        // For renameDialog, the theme goes into onClick, the Function0 into second and the second
        // Function1 into modifier.
        this.kind = 2;
        this.first = first;
        this.onClick = onClick;
        this.onChange = onChange;
        this.second = second;
        this.modifier = modifier;
        this.changedBits = changedBits;
    }

    // yearColumn
    public MapComposeWrapper(List first, Integer second, ThemeConfig onClick,
            Function1<Object, Unit> onChange, Modifier modifier, int changedBits) {
        // For yearColumn, the list and Integer go into first and second, and the theme into
        // onClick.
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.onClick = onClick;
        this.onChange = onChange;
        this.modifier = modifier;
        this.changedBits = changedBits;
    }

    // MapSearchView
    public MapComposeWrapper(Double first, Double second,
            Function1<Object, Unit> onChange, Function0<Unit> onClick,
            Modifier.Companion modifier, int changedBits) {
        // For MapSearchView, the two Doubles go into first and second in argument order.
        this.kind = 1;
        this.first = first;
        this.second = second;
        this.onChange = onChange;
        this.onClick = onClick;
        this.modifier = modifier;
        this.changedBits = changedBits;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Composer composer = (Composer) composerArg;
        switch (kind) {
            // The saved bits are ORed with 1, Compose's force flag, then passed through
            // updateChangedFlags. The Int argument of invoke is not used.
            case 0 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            ThemeConfig onClick = (ThemeConfig) this.onClick;
            Modifier modifier = (Modifier) this.modifier;
            DetailDataPanelKt.yearColumn((List) first, (Integer) second, onClick, onChange, modifier, composer, updateChangedFlags); return Unit.INSTANCE; }
            case 1 -> { int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1);
            Function0<Unit> onClick = (Function0<Unit>) this.onClick;
            Modifier.Companion modifier = (Modifier.Companion) this.modifier;
            MapSearchViewKt.MapSearchView((Double) first, (Double) second, onChange, onClick, modifier, composer, updateChangedFlags); return Unit.INSTANCE; }
            // Default covers kind 2 and any other value, so it runs renameDialog.
            default -> {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changedBits | 1); Function0<Unit> second = (Function0<Unit>) this.second;
                    // Modifier is stored as Function1<Object, Unit> and cast to Function1<String,
                    // Unit> here. Generic casts are unchecked in Java, so this changes only the
                    // compile-time type.
                    Function1<String, Unit> modifier = (Function1<String, Unit>) this.modifier;
                    RecorderDialogs.renameDialog((String) first, (ThemeConfig) onClick, onChange, second, modifier, composer, updateChangedFlags); return Unit.INSTANCE; }
        }
    }
}
