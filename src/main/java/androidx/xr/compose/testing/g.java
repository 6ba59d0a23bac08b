/*
 * Holds two matchers and a kind code. As a Function1 over SubspaceSemanticsInfo, it passes both
 * matchers and the node to SubspaceSemanticsMatcher.a for kind 0 or to b for any other kind.
 */
package androidx.xr.compose.testing;

import androidx.xr.compose.subspace.node.SubspaceSemanticsInfo;

import kotlin.jvm.functions.Function1;

public final class g implements Function1 {
    // Selects how the two matchers are combined.
    public final int d;
    public final SubspaceSemanticsMatcher e;
    public final SubspaceSemanticsMatcher f;

    /**
     * Order matters: the first matcher becomes e and is passed first, and the second becomes f and
     * is passed second, so swapping the arguments swaps the operands.
     */
    public g(SubspaceSemanticsMatcher subspaceSemanticsMatcher, SubspaceSemanticsMatcher otherMatcher, int kind) {
        this.d = kind;
        this.e = subspaceSemanticsMatcher;
        this.f = otherMatcher;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.d) {
            case 0:
                return SubspaceSemanticsMatcher.a(this.e, this.f, (SubspaceSemanticsInfo) argument);
            default:
                return SubspaceSemanticsMatcher.b(this.e, this.f, (SubspaceSemanticsInfo) argument);
        }
    }
}
