/*
 * Supplies keep-alive helper objects on demand: each invoke picks one by the kind fixed at
 * construction and passes the owning KeepAliveManager's context to it.
 */
package com.belsaren.android.footprint.keepalive;

import com.belsaren.android.footprint.Manager.LocalLogManager;
import com.belsaren.android.footprint.utils.DozeOptimizationHelper;

import kotlin.jvm.functions.Function0;

public final class KeepAliveFactory implements Function0 {
    public final KeepAliveManager owner;
    public final int kind;

    public KeepAliveFactory(KeepAliveManager keepAliveManager, int kind) {
        this.kind = kind;
        owner = keepAliveManager;
    }

    @Override
    public final Object invoke() {
        // Kind 0 fetches LocalLogManager through its Companion, kinds 1 and 2 build a new manager
        // on every call, and any other kind, negative ones included, builds a
        // DozeOptimizationHelper.
        switch (kind) {
            case 0:
                return LocalLogManager.Companion.getInstance(owner.context);
            case 1:
                return new BatteryOptimizationManager(owner.context);
            case 2:
                return new AutoStartManager(owner.context);
            default:
                return new DozeOptimizationHelper(owner.context);
        }
    }
}
