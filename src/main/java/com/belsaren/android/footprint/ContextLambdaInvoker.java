/*
 * Dispatches a one-argument callback by index. Index 0 hands a VersionConfig to the lifecycle
 * observer's helper, and any other index builds a view from the given Context and a stored URL.
 */
package com.belsaren.android.footprint;

import android.content.Context;

import com.belsaren.android.footprint.model.VersionConfig;

import kotlin.jvm.functions.Function1;

// 0: AppLifecycleObserver, any other index: WebActivity.
public final class ContextLambdaInvoker implements Function1 {
    public final int index;
    /**
     * Holds an AppLifecycleObserver for index 0 and a String URL otherwise. The cast in the branch
     * enforces this when invoke runs.
     */
    public final Object receiver;

    public ContextLambdaInvoker(Object receiver, int index) {
        this.index = index;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke(Object param) {
        switch (index) {
            case 0:
                return invokeAppLifecycleObserver(param);
            default:
                return invokeWebActivity(param);
        }
    }

    private Object invokeAppLifecycleObserver(Object param) {
        return AppLifecycleObserver$checkMembershipStatus$1.handleVersionConfig((AppLifecycleObserver) receiver, (VersionConfig) param);
    }

    private Object invokeWebActivity(Object param) {
        String url = (String) receiver;
        return WebActivity$onCreate$1$1$2.createView((Context) param, url);
    }
}
