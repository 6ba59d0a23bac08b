/*
 * Adapts the runtime bounds listener to an executor and consumer pair: each bounds change passes
 * both, with the new runtime Dimensions, to ActivitySpace.f.
 */
package androidx.xr.scenecore;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class b implements androidx.xr.runtime.internal.ActivitySpace.OnBoundsChangedListener {
    public final Consumer b;
    public final Executor a;

    public b(Executor executor, Consumer consumer) {
        this.a = executor;
        this.b = consumer;
    }

    @Override
    public final void onBoundsChanged(androidx.xr.runtime.internal.Dimensions dimensions) {
        ActivitySpace.f(this.a, this.b, dimensions);
    }
}
