/*
 * A no-argument Kotlin function whose invoke has no side effect and returns Unit.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class EmptyUnitCallback implements Function0 {
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
