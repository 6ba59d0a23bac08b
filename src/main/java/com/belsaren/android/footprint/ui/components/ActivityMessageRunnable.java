/*
 * Runnable carrying an activity and a payload that, when run, passes both to one of two handlers
 * chosen by kind: kind 0 casts the payload to String for showToast, and any other kind casts it to
 * Exception for showRestoreFailure.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.activity.ComponentActivity;

import java.io.Serializable;

public final class ActivityMessageRunnable implements Runnable {
    public final int kind;
    public final ComponentActivity activity;
    public final Serializable payload;

    public ActivityMessageRunnable(ComponentActivity activity, Serializable payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final String str = (String)this.payload;
                VipSubscriptionActivityKt$VipSubscriptionScreen$10$3$1$6.showToast(this.activity, str);
                return;
            }
            // Every kind other than 0 lands here, so the payload must be an Exception or the cast
            // throws ClassCastException.
            default: {
                final Exception ex = (Exception)this.payload;
                VipSubscriptionActivityKt$VipSubscriptionScreen$10$3$1$6.showRestoreFailure(this.activity, ex);
            }
        }
    }
}
