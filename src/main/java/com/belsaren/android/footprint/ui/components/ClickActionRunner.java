/*
 * Runs one of three click actions, chosen by kind, against the object held in callback. The
 * callback must have the type its kind expects, or the cast throws ClassCastException.
 */
package com.belsaren.android.footprint.ui.components;

import android.content.Context;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 可点击动作包装
 */
public final class ClickActionRunner implements Function0 {
    public final Object callback;
    public final int kind;

    public ClickActionRunner(Object callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Kind 0 finishes a VipSubscriptionActivity and returns that call's result. Kind 1 hides a
        // dropdown by setting its visible state to false. Any other value treats callback as a
        // Context and starts PhotoImportActivity from it.
        switch (kind) {
            case 0 -> { return VipSubscriptionActivity$onCreate$1$1.finishActivity((VipSubscriptionActivity) callback); }
            case 1 -> { ((DropdownAlertData) callback).visible.setValue(Boolean.FALSE); return Unit.INSTANCE; }
            default -> {
                Context context = (Context) callback;
                Intent intent = new Intent(context, PhotoImportActivity.class);
                context.startActivity(intent);
                return Unit.INSTANCE;
            }
        }
    }
}
