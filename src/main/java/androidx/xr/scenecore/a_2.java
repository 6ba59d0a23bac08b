/*
 * Captures an OnSpaceUpdatedListener and a kind code into a Function0. It passes the listener to
 * ActivitySpace.c for kind 0 or to AnchorEntity.b for any other kind, and returns that call's
 * result.
 */
package androidx.xr.scenecore;

import kotlin.jvm.functions.Function0;

public final class a_2 implements Function0 {
    // Selects which owner receives the listener.
    public final int d;
    public final OnSpaceUpdatedListener e;

    public a_2(OnSpaceUpdatedListener onSpaceUpdatedListener, int kind) {
        this.d = kind;
        this.e = onSpaceUpdatedListener;
    }

    @Override
    public final Object invoke() {
        int kind = this.d;
        OnSpaceUpdatedListener onSpaceUpdatedListener = this.e;
        switch (kind) {
            case 0:
                return ActivitySpace.c(onSpaceUpdatedListener);
            default:
                return AnchorEntity.b(onSpaceUpdatedListener);
        }
    }
}
