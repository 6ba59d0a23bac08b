/*
 * Holds a Context and a lazily fetched LocalLogManager for it.
 */
package com.belsaren.android.footprint.utils;

import com.belsaren.android.footprint.Manager.LocalLogManager;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class DozeOptimizationHelper {
    public final Context context;

    /**
     * The log manager, fetched on first use.
     */
    public final Lazy<LocalLogManager> logManager;

    public DozeOptimizationHelper(Context context) {
        this.context = context;
        // The lambda captures the constructor's context, and getInstance runs only on the first
        // read of logManager.value.
        this.logManager = LazyKt.lazy(() -> LocalLogManager.Companion.getInstance(context));
    }
}
