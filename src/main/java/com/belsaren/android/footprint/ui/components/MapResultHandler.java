/*
 * Function1 that receives a Map and, by kind, passes it with a stored MutableState to updatePrices
 * for kind 0 or updateGooglePrices for any other kind, returning that handler's result.
 */
package com.belsaren.android.footprint.ui.components;

import androidx.compose.runtime.MutableState;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class MapResultHandler implements Function1 {
    public final int kind;
    public final MutableState state;

    public MapResultHandler(MutableState state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke(Object p1) {
        // The cast to Map happens before the switch, so a non-Map input fails whatever the kind.
        final Map map = (Map)p1;
        switch (this.kind) {
            default: {
                return VipSubscriptionActivityKt$VipSubscriptionScreen$2$1$1.updateGooglePrices(this.state, map);
            }
            case 0: {
                return VipSubscriptionActivityKt$VipSubscriptionScreen$10$3$1$2.updatePrices(this.state, map);
            }
        }
    }
}
