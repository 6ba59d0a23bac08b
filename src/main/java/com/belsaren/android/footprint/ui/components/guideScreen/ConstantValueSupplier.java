/*
 * Returns a fixed result per kind and captures no other state. Kind 0 delegates to doNothing, kind
 * 1 returns the boxed Integer 2, and any other kind returns Unit.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ConstantValueSupplier implements Function0 {
    public final int kind;

    public ConstantValueSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GuideScreenKt$SecondGuidePage$1.doNothing();
            case 1:
                return 2;
            default:
                return Unit.INSTANCE;
        }
    }
}
