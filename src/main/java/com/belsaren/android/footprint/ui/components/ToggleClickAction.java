/*
 * Click action that either reports the inverse of isEnabled through onCheckedChange or, when
 * neither checked nor selectable, calls onFallback instead.
 */
package com.belsaren.android.footprint.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ToggleClickAction implements Function0 {
    public final boolean isChecked;
    public final Function1 onCheckedChange;
    public final boolean isEnabled;
    public final boolean isSelectable;
    public final Function0 onFallback;

    public ToggleClickAction(boolean isChecked, Function1 onCheckedChange, boolean isEnabled, boolean isSelectable, Function0 onFallback) {
        this.isChecked = isChecked;
        this.onCheckedChange = onCheckedChange;
        this.isEnabled = isEnabled;
        this.isSelectable = isSelectable;
        this.onFallback = onFallback;
    }

    @Override
    public final Object invoke() {
        final boolean checked = this.isChecked;
        final Function1 onChange = this.onCheckedChange;
        final boolean enabled = this.isEnabled;
        // Checked sends !isEnabled; unchecked but selectable sends !isEnabled as well; unchecked
        // and not selectable calls only onFallback. For example isChecked false, isSelectable true
        // and isEnabled true sends false.
        if (!checked) {
            if (this.isSelectable) {
                onChange.invoke(!enabled);
            }
            else {
                this.onFallback.invoke();
            }
        }
        else {
            onChange.invoke(!enabled);
        }
        return Unit.INSTANCE;
    }
}
