/*
 * Function0 that runs onAction only when the stored Set is non-empty and returns Unit either way.
 * The kind field picks a switch branch, but every branch, default included, performs the same
 * check and call, so kind has no effect on behaviour.
 */
package com.belsaren.android.footprint.ui.components;

import java.util.Collection;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NonEmptyCallback implements Function0 {
    public final int kind;
    public final Set items;
    public final Function0 onAction;

    public NonEmptyCallback(Set items, Function0 onAction, int kind) {
        this.kind = kind;
        this.items = items;
        this.onAction = onAction;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            default: {
                // An empty set skips onAction; a null set would throw NullPointerException at
                // isEmpty.
                if (!((Collection)this.items).isEmpty()) {
                    this.onAction.invoke();
                }
                return Unit.INSTANCE;
            }
            case 0: {
                if (!((Collection)this.items).isEmpty()) {
                    this.onAction.invoke();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                if (!((Collection)this.items).isEmpty()) {
                    this.onAction.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
