/*
 * Captures the arguments of a spatial panel composable call and replays them as a
 * Composer-and-Integer Function2. The captured arguments are two Function1 values, a modifier, a
 * shape and two int flag words. The selector picks one of two static panel helpers. Both branches
 * pass identical arguments in identical order, so the only difference is which helper runs.
 */
package androidx.xr.compose.subspace;

import androidx.compose.runtime.Composer;
import androidx.xr.compose.subspace.layout.SpatialShape;
import androidx.xr.compose.subspace.layout.SubspaceModifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class SpatialPanelComposable implements Function2 {
    /** Selects which composable body {@link #invoke} runs. */
    public final int type;
    public final Function1 firstFunction;
    public final SubspaceModifier modifier;
    public final Function1 secondFunction;
    public final SpatialShape shape;
    public final int changed;
    public final int defaults;

    public SpatialPanelComposable(Function1 function1, SubspaceModifier subspaceModifier, Function1 function12, SpatialShape spatialShape, int i, int i2, int i3) {
        this.type = i3;
        this.firstFunction = function1;
        this.modifier = subspaceModifier;
        this.secondFunction = function12;
        this.shape = spatialShape;
        this.changed = i;
        this.defaults = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Selector 0 picks j. Every other value picks e, so a selector outside the expected range
        // still runs the second body without any error.
        switch (this.type) {
            case 0:
                Composer $composer = (Composer) obj;
                // Unboxing obj2 throws NullPointerException on null, in either branch.
                int $force = (Integer) obj2;
                return SpatialPanelKt.j(this.firstFunction, this.modifier, this.secondFunction, this.shape, this.changed, this.defaults, $composer, $force);
            default:
                Composer $composer2 = (Composer) obj;
                int $force2 = (Integer) obj2;
                return SpatialPanelKt.e(this.firstFunction, this.modifier, this.secondFunction, this.shape, this.changed, this.defaults, $composer2, $force2);
        }
    }
}
