/*
 * Stateless one-argument callback whose only field, d, chooses among four static targets. The
 * argument is cast to a PlacementScope for kinds 0 and 1, to a CompositionLocalAccessorScope for
 * 2, and to an Entity for any other kind.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.CompositionLocalAccessorScope;
import androidx.compose.ui.layout.Placeable;
import androidx.xr.scenecore.Entity;

import kotlin.jvm.functions.Function1;

public final class u implements Function1 {
    public final int d;

    public u(int kind) {
        this.d = kind;
    }

    @Override
    public final Object invoke(Object value) {
        // No captured value is passed on; each target receives only the cast argument.
        switch (this.d) {
            case 0:
                return SpatialPopupKt$LayoutSpatialPopup$4.a((Placeable.PlacementScope) value);
            case 1:
                return SubspaceKt$NestedSubspace$3$1.a((Placeable.PlacementScope) value);
            case 2:
                return SubspaceKt.j((CompositionLocalAccessorScope) value);
            default:
                return SubspaceKt.g((Entity) value);
        }
    }
}
