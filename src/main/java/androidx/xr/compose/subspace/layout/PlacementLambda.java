/*
 * Provides placement callbacks for fill, size and subspace-root layouts. Each captures one object
 * at construction, receives the placement scope when invoked, and returns the result of a static
 * helper.
 */
package androidx.xr.compose.subspace.layout;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class PlacementLambda implements Function1 {
    /** Selects which placement body {@link #invoke} runs. */
    public final int type;
    /**
     * Holds a single Placeable for selectors 0 to 2, while the default branch reads it as an
     * ArrayList instead.
     */
    public final Object captured;

    public PlacementLambda(Object $receiver, int i) {
        this.type = i;
        this.captured = $receiver;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.type) {
            case 0:
                return FillNode.a((Placeable) this.captured, (Placeable.PlacementScope) obj);
            case 1:
                return SizeNode.a((Placeable) this.captured, (Placeable.PlacementScope) obj);
            case 2:
                return SubspaceRootMeasurePolicy.a((Placeable) this.captured, (Placeable.PlacementScope) obj);
            // Selector 3, and every value outside 0 to 2, lands here and requires the captured
            // object to be an ArrayList.
            default:
                return SubspaceRootMeasurePolicy.b((ArrayList) this.captured, (Placeable.PlacementScope) obj);
        }
    }
}
