/*
 * Binds one SubspaceSemanticsMatcher and a kind code into a Function1 that forwards the matcher
 * and its argument to a filter or selector helper. Kinds 0 to 5 expect a single
 * SubspaceSemanticsInfo. Kind 6 and every other value expect an Iterable, so callers must pair the
 * kind with the right argument type or the cast throws ClassCastException.
 */
package androidx.xr.compose.testing;

import androidx.xr.compose.subspace.node.SubspaceSemanticsInfo;

import kotlin.jvm.functions.Function1;

public final class e_2 implements Function1 {
    // Selects which filter invoke applies.
    public final int d;
    public final SubspaceSemanticsMatcher e;

    public e_2(SubspaceSemanticsMatcher subspaceSemanticsMatcher, int kind) {
        this.d = kind;
        this.e = subspaceSemanticsMatcher;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (this.d) {
            case 0:
                return SubspaceFiltersKt.c(this.e, (SubspaceSemanticsInfo) argument);
            case 1:
                return SubspaceFiltersKt.a(this.e, (SubspaceSemanticsInfo) argument);
            case 2:
                return SubspaceFiltersKt.g(this.e, (SubspaceSemanticsInfo) argument);
            case 3:
                return SubspaceFiltersKt.f(this.e, (SubspaceSemanticsInfo) argument);
            case 4:
                return SubspaceFiltersKt.h(this.e, (SubspaceSemanticsInfo) argument);
            case 5:
                return SubspaceSemanticsMatcher.c(this.e, (SubspaceSemanticsInfo) argument);
            // Kind 6 goes to SubspaceSemanticsSelectorKt.b, and every value not matched above,
            // such as 7 or -1, goes to a.
            case 6:
                return SubspaceSemanticsSelectorKt.b(this.e, (Iterable) argument);
            default:
                return SubspaceSemanticsSelectorKt.a(this.e, (Iterable) argument);
        }
    }
}
