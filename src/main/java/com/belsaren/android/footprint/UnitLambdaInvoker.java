/*
 * Returns a no-argument callback that, for index 0, runs the lifecycle observer's dismiss helper.
 * For any other index it does nothing and returns Unit.
 */
package com.belsaren.android.footprint;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// 0: AppLifecycleObserver, any other index: no-op.
public final class UnitLambdaInvoker implements Function0 {
    public final int index;

    public UnitLambdaInvoker(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                return AppLifecycleObserver$checkMembershipStatus$1.dismissUpdateDialog();
            default:
                return Unit.INSTANCE;
        }
    }
}
