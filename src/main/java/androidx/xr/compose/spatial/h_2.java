/*
 * One-argument callback over a shared MutableState, where d picks one of six static targets. The
 * same state object goes to every branch; only the argument's cast differs: IntSize for kinds 0 to
 * 2, and LayoutCoordinates for kinds 3, 4 and the default.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.unit.IntSize;

import kotlin.jvm.functions.Function1;

public final class h_2 implements Function1 {
    public final int d;
    public final MutableState e;

    public h_2(MutableState state, int kind) {
        this.d = kind;
        this.e = state;
    }

    @Override
    public final Object invoke(Object value) {
        // Only 0 to 4 are matched explicitly; every other value reaches SubspaceKt.k, so d must
        // match the kind of value the callback will receive, or the cast throws.
        switch (this.d) {
            case 0:
                return OrbiterKt$PositionedOrbiter$2.a(this.e, (IntSize) value);
            case 1:
                return SpatialDialogKt$LayoutSpatialDialog$6.a(this.e, (IntSize) value);
            case 2:
                return SpatialPopupKt$LayoutSpatialPopup$5.b(this.e, (IntSize) value);
            case 3:
                return SpatialElevationKt.b(this.e, (LayoutCoordinates) value);
            case 4:
                return SpatialPopupKt.e(this.e, (LayoutCoordinates) value);
            default:
                return SubspaceKt.k(this.e, (LayoutCoordinates) value);
        }
    }
}
