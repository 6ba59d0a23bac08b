/*
 * Builds the placement step for an offset or padding layout node. The measured placeable, the
 * measure scope and the node are captured at construction. invoke later receives the placement
 * scope and forwards all four values to the node class's static helper, returning its result.
 */
package androidx.xr.compose.subspace.layout;

import kotlin.jvm.functions.Function1;

public final class OffsetPaddingPlacement implements Function1 {
    /** 0 places for an {@link OffsetNode}, anything else for a {@link PaddingNode}. */
    public final int type;
    public final Placeable placeable;
    /**
     * The measure scope captured at construction, handed to the helper again when placement runs.
     */
    public final MeasureScope scope;
    public final SubspaceModifier.Node node;

    public OffsetPaddingPlacement(Placeable placeable, MeasureScope measureScope, SubspaceModifier.Node node, int i) {
        this.type = i;
        this.placeable = placeable;
        this.scope = measureScope;
        this.node = node;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Selector 0 casts the node to OffsetNode; any other value casts it to PaddingNode. The
        // selector and the node class must agree, or the cast throws ClassCastException.
        switch (this.type) {
            case 0:
                OffsetNode this_$iv = (OffsetNode) this.node;
                Placeable.PlacementScope $this$layout = (Placeable.PlacementScope) obj;
                return OffsetNode.a(this.placeable, this.scope, this_$iv, $this$layout);
            default:
                PaddingNode this_$iv2 = (PaddingNode) this.node;
                Placeable.PlacementScope $this$layout2 = (Placeable.PlacementScope) obj;
                return PaddingNode.a(this.placeable, this.scope, this_$iv2, $this$layout2);
        }
    }
}
