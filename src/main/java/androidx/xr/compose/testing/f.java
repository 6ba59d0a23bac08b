/*
 * Captures a string, a flag and a kind code into a Function1 over SubspaceSemanticsInfo. It calls
 * SubspaceFiltersKt.d for kind 0 and b for any other kind, each with the string, the flag and the
 * node in that order.
 */
package androidx.xr.compose.testing;

import androidx.xr.compose.subspace.node.SubspaceSemanticsInfo;

import kotlin.jvm.functions.Function1;

public final class f implements Function1 {
    // Selects which filter invoke applies.
    public final int d;
    public final String e;
    public final boolean f;

    /**
     * Unlike the other holders in this package, this constructor takes the kind first.
     */
    public f(int kind, String text, boolean flag) {
        this.d = kind;
        this.e = text;
        this.f = flag;
    }

    @Override
    public final Object invoke(Object argument) {
        String text = this.e;
        boolean flag = this.f;
        SubspaceSemanticsInfo subspaceSemanticsInfo = (SubspaceSemanticsInfo) argument;
        switch (this.d) {
            case 0:
                return SubspaceFiltersKt.d(text, flag, subspaceSemanticsInfo);
            default:
                return SubspaceFiltersKt.b(text, flag, subspaceSemanticsInfo);
        }
    }
}
