/*
 * Pairs a semantics property key with a kind code. invoke passes the key and its
 * SubspaceSemanticsInfo argument to the SubspaceSemanticsMatcher companion, to d for kind 0 and to
 * c for any other kind.
 */
package androidx.xr.compose.testing;

import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.xr.compose.subspace.node.SubspaceSemanticsInfo;

import kotlin.jvm.functions.Function1;

public final class h_2 implements Function1 {
    // Selects which key check invoke runs.
    public final int d;
    /**
     * The key given to the companion call in both branches.
     */
    public final SemanticsPropertyKey e;

    public h_2(SemanticsPropertyKey semanticsPropertyKey, int kind) {
        this.d = kind;
        this.e = semanticsPropertyKey;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.d) {
            case 0:
                return ((SubspaceSemanticsMatcher.Companion) null).d(this.e, (SubspaceSemanticsInfo) argument);
            default:
                return ((SubspaceSemanticsMatcher.Companion) null).c(this.e, (SubspaceSemanticsInfo) argument);
        }
    }
}
