/*
 * Holds every argument of a spatial column or row composable call so the call can be replayed
 * later. The replay takes the form of a Function2 with the Composer-and-int signature of a
 * composable lambda. At invoke, the stored modifier, alignment, content and two flag ints are
 * passed to one of two static helpers, together with the Composer and the unboxed int, and that
 * helper's result is returned.
 */
package androidx.xr.compose.subspace;

import androidx.compose.runtime.Composer;
import androidx.xr.compose.subspace.layout.SpatialAlignment;
import androidx.xr.compose.subspace.layout.SubspaceModifier;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class SpatialColumnOrRowContent implements Function2 {
    /** 0 runs the column body, anything else the row body. */
    public final int type;
    public final SubspaceModifier modifier;
    public final SpatialAlignment alignment;
    public final Function3 content;
    /**
     * Flag bits from the original call, passed to the helper unchanged alongside the int supplied
     * at invoke.
     */
    public final int changed;
    public final int defaults;

    public SpatialColumnOrRowContent(SubspaceModifier subspaceModifier, SpatialAlignment spatialAlignment, Function3 function3, int i, int i2, int i3) {
        this.type = i3;
        this.modifier = subspaceModifier;
        this.alignment = spatialAlignment;
        this.content = function3;
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.type) {
            case 0:
                Composer $composer = (Composer) obj;
                // Unboxing the second argument throws NullPointerException if it is null; the row
                // branch behaves the same way.
                int $force = (Integer) obj2;
                return SpatialColumnKt.a(this.modifier, this.alignment, this.content, this.changed, this.defaults, $composer, $force);
            default:
                Composer $composer2 = (Composer) obj;
                int $force2 = (Integer) obj2;
                return SpatialRowKt.b(this.modifier, this.alignment, this.content, this.changed, this.defaults, $composer2, $force2);
        }
    }
}
