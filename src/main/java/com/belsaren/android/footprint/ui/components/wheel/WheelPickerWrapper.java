/*
 * Captures the arguments of one WheelPicker call so that the Composer can run it again later with
 * identical inputs. The generic invoke unboxes its arguments and calls the typed invoke, which
 * calls WheelPicker with the stored values and adjusted change flags. Both kinds make the same
 * call.
 */
package com.belsaren.android.footprint.ui.components.wheel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WheelPickerWrapper implements Function2 {
    /**
     * Both branches run identical code, so kind has no effect on the result.
     */
    public final int kind;

    /**
     * Colors are held as raw long values and passed on unchanged.
     */
    public final long $containerColor;
    public final Function2 $itemContent;
    public final float $itemHeight;
    public final List $items;
    public final Modifier $modifier;
    public final Function1 $onSelect;
    /**
     * A snapshot of the index taken when the object was built, not a state. A re-run shows this
     * value even if the selection has changed since.
     */
    public final int $selectedIndex;
    public final long $textColor;
    public final int $$changed;

    public WheelPickerWrapper(List items, int selectedIndex, float itemHeight, long containerColor, long textColor, Function1 onSelect, Function2 itemContent, Modifier modifier, int changed, int kind) {
        this.$items = items;
        this.$selectedIndex = selectedIndex;
        this.$itemHeight = itemHeight;
        this.$containerColor = containerColor;
        this.$textColor = textColor;
        this.$onSelect = onSelect;
        this.$itemContent = itemContent;
        this.$modifier = modifier;
        this.$$changed = changed;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        invoke((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    /**
     * The changed argument is ignored, and only the captured flags are forwarded.
     */
    public final void invoke(Composer composer, int changed) {
        switch (this.kind) {
            case 0:
                // Sets the lowest bit of the captured flags and normalises them with
                // updateChangedFlags before the call.
                WheelPickerKt.WheelPicker(this.$items, this.$selectedIndex, this.$itemHeight, this.$containerColor, this.$textColor, this.$onSelect, this.$itemContent, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return;
            default:
                WheelPickerKt.WheelPicker(this.$items, this.$selectedIndex, this.$itemHeight, this.$containerColor, this.$textColor, this.$onSelect, this.$itemContent, this.$modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1));
                return;
        }
    }
}
