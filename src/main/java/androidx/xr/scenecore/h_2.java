/*
 * Runnable that connects a ResolvableFuture to a ListenableFuture. The constructor's argument
 * order sets the kind: resolvable first gives kind 1 and the GltfModel companion handler, while
 * listenable first gives kind 0 and BaseActivityPose.a. Both handlers receive the resolvable first
 * and the listenable second.
 */
package androidx.xr.scenecore;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class h_2 implements Runnable {
    // Selects which completion handler run calls.
    public final int d;
    public final ResolvableFuture e;
    public final ListenableFuture f;

    public h_2(ResolvableFuture resolvableFuture, ListenableFuture listenableFuture) {
        this.d = 1;
        this.e = resolvableFuture;
        this.f = listenableFuture;
    }

    @Override
    public final void run() {
        switch (this.d) {
            case 0:
                BaseActivityPose.a(this.e, this.f);
                return;
            default:
                ((GltfModel.Companion) null).a(this.e, this.f);
                return;
        }
    }

    public h_2(ListenableFuture listenableFuture, ResolvableFuture resolvableFuture) {
        this.d = 0;
        this.f = listenableFuture;
        this.e = resolvableFuture;
    }
}
