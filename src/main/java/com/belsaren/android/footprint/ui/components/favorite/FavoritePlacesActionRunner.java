/*
 * Wraps one target object as a no-argument callback whose behaviour depends on kind. Kind 0 passes
 * a Function0 to runAction. Kind 1 invokes the Function0 directly and returns Unit. Any other kind
 * passes a FavoritePlacesActivity to finishActivity.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FavoritePlacesActionRunner implements Function0 {
    public final int kind;
    public final Object target;

    public FavoritePlacesActionRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return FavoritePlacesScreenKt$FavoritePlacesScreen$1$1$2.runAction((Function0) this.target);
            case 1:
                ((Function0) this.target).invoke();
                return Unit.INSTANCE;
            default:
                return FavoritePlacesActivity$onCreate$1$1$1.finishActivity((FavoritePlacesActivity) this.target);
        }
    }
}
