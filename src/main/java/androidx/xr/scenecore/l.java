/*
 * A Consumer that forwards each value, with the held target, to Scene.e for kind 0, to Scene.a for
 * kind 1, or to ActivitySpace.i for any other kind. For kinds 0 and 1 the target must be a
 * Consumer, and for any other kind an OnBoundsChangeListener; the accepted value must match each
 * branch's type.
 */
package androidx.xr.scenecore;

import java.util.function.Consumer;

public final class l implements Consumer {
    // Selects which call accept makes.
    public final int d;
    public final Object e;

    public l(Object target, int kind) {
        this.d = kind;
        this.e = target;
    }

    @Override
    public final void accept(Object argument) {
        switch (this.d) {
            case 0:
                Scene.e((Consumer) this.e, (androidx.xr.runtime.internal.SpatialVisibility) argument);
                return;
            case 1:
                Scene.a((Consumer) this.e, (androidx.xr.runtime.internal.SpatialCapabilities) argument);
                return;
            default:
                ActivitySpace.i((OnBoundsChangeListener) this.e, (Dimensions) argument);
                return;
        }
    }
}
