/*
 * Binds a captured owner to a one-argument callback: kind selects the static helper, which
 * receives owner as its first argument and the invoke argument as its second, e.g. kind 3 passes a
 * Recomposer and a SpatialComposeScene to SubspaceRecomposerKt.a.
 */
package androidx.xr.compose.platform;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.Recomposer;
import androidx.xr.runtime.Session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class d_2 implements Function1 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object owner;

    public d_2(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ActivityKt$setSubspaceContent$1.a((Session) this.owner, (DisposableEffectScope) obj);
            case 1:
                return androidx.xr.compose.platform.AndroidComposeSpatialElement.c((androidx.xr.compose.platform.AndroidComposeSpatialElement) this.owner, (Function0) obj);
            case 2:
                return GlobalSnapshotManager.a((k4.h_2) this.owner, obj);
            case 3:
                return SubspaceRecomposerKt.a((Recomposer) this.owner, (SpatialComposeScene) obj);
            // Kind 4 and any other unlisted value treat owner as a WrappedComposition.
            default:
                return WrappedComposition.b((WrappedComposition) this.owner, (SpatialComposeScene) obj);
        }
    }
}
