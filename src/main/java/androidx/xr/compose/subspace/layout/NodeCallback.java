/*
 * Turns a modifier node into a no-argument callback that invokes a static helper on that node and
 * returns its result.
 */
package androidx.xr.compose.subspace.layout;

import kotlin.jvm.functions.Function0;

public final class NodeCallback implements Function0 {
    /** 0 calls into a {@link ResizableNode}, anything else into a {@link SpatialPointerHoverIconNode}. */
    public final int type;
    public final SubspaceModifier.Node node;

    public NodeCallback(SubspaceModifier.Node $receiver, int i) {
        this.type = i;
        this.node = $receiver;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // The node is cast to the branch's class on every call. A node of the other class is
        // therefore not rejected at construction and throws ClassCastException only when the
        // callback runs.
        switch (this.type) {
            case 0:
                return ResizableNode.a((ResizableNode) this.node);
            default:
                return SpatialPointerHoverIconNode.a((SpatialPointerHoverIconNode) this.node);
        }
    }
}
