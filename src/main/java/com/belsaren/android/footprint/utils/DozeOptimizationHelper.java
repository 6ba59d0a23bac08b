package com.belsaren.android.footprint.utils;

import app.util.InvokeDispatcher;

import android.content.Context;

import lazy.LazyFactory;

public final class DozeOptimizationHelper {
    /**
     * Kept for the helper's lifetime; the field is final and never replaced.
     */
    public final Context context;

    static {
        new DozeOptimizationHelper$Companion(null);
    }

    public DozeOptimizationHelper(Context context) {
        this.context = context;
        LazyFactory.create(new InvokeDispatcher(this, 11));
    }
}
