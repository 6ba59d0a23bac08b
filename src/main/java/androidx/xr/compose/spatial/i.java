/*
 * Single-argument callback that holds one untyped target and casts it per branch. The target is
 * paired as a DialogManager with an Offset, a Placeable with its PlacementScope, or a Session or
 * Entity with a SpatialComposeScene.
 */
package androidx.xr.compose.spatial;

import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.layout.Placeable;
import androidx.xr.compose.platform.DialogManager;
import androidx.xr.compose.platform.SpatialComposeScene;
import androidx.xr.runtime.Session;
import androidx.xr.scenecore.Entity;

import kotlin.jvm.functions.Function1;

public final class i implements Function1 {
    public final int d;
    /**
     * Object because the target's type depends on d; a target that does not fit the branch chosen
     * by d throws ClassCastException only when invoked.
     */
    public final Object e;

    public i(Object target, int kind) {
        this.d = kind;
        this.e = target;
    }

    @Override
    public final Object invoke(Object value) {
        // Values of d above 2, and negative ones, all take the Entity branch.
        switch (this.d) {
            case 0:
                return OrbiterKt$PositionedOrbiter$2$3$1.e((DialogManager) this.e, (Offset) value);

            case 1:
                return ConstrainToModifierKt.b(
                        (Placeable) this.e, (Placeable.PlacementScope) value);

            case 2:
                return SubspaceKt.f(
                        (Session) this.e, (SpatialComposeScene) value);

            default:
                return SubspaceKt.b(
                        (Entity) this.e, (SpatialComposeScene) value);
        }
    }
}
