/*
 * Packs five one-argument callbacks into a single Function1 class. The constructor stores a
 * selector and one captured object. On each call, invoke casts both the captured object and its
 * argument to the types that branch expects, then delegates to a static helper and returns its
 * result.
 */
package androidx.xr.compose.subspace;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.layout.Placeable;
import androidx.xr.compose.platform.DialogManager;
import androidx.xr.compose.subspace.layout.CoreMainPanelEntity;
import androidx.xr.runtime.Session;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class SpatialCallbackFunction implements Function1 {
    /** Selects which lambda body {@link #invoke} runs. */
    public final int type;
    /**
     * Its real type depends on the selector. A mismatched pairing is not caught at construction
     * and fails with ClassCastException only when invoke runs.
     */
    public final Object captured;

    public SpatialCallbackFunction(Object tRef, int i) {
        this.type = i;
        this.captured = tRef;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                return SpatialExternalSurfaceKt.a((SpatialExternalSurfaceScopeInstance) this.captured, (DisposableEffectScope) obj);
            case 1:
                return SpatialPanelKt$SpatialPanel$8$1$1$1$1$1.a((ArrayList) this.captured, (Placeable.PlacementScope) obj);
            case 2:
                return SpatialPanelKt$SpatialPanel$8$1$1$2$1.e((DialogManager) this.captured, (Offset) obj);
            case 3:
                return SpatialPanelKt.d((CoreMainPanelEntity) this.captured, (DisposableEffectScope) obj);
            // Selector 4, and any value above 4 or below 0, lands here. This branch treats the
            // captured object as a Function1 and passes it to the helper together with the
            // argument cast to a Session.
            default:
                return VolumeKt.a((Function1) this.captured, (Session) obj);
        }
    }
}
