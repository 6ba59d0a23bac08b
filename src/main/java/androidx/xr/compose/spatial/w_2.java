/*
 * Defers a SubspaceKt call that takes a three-argument content function and a stored flag word. On
 * invoke it forwards them, with the supplied Composer and unboxed int, to SubspaceKt.c when d is 0
 * or to SubspaceKt.i otherwise.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class w_2 implements Function2 {
    public final int d;
    public final Function3 e;
    public final int f;

    /**
     * Parameters arrive as flags, kind, content but are stored as d, e, f in the order kind,
     * content, flags; callers must follow the parameter order.
     */
    public w_2(int changedFlags, int kind, Function3 content) {
        this.d = kind;
        this.e = content;
        this.f = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int kind = this.d;
        Composer composerValue = (Composer) composer;
        int intValue = ((Integer) changed).intValue();
        switch (kind) {
            case 0:
                return SubspaceKt.c(this.e, this.f, composerValue, intValue);
            default:
                return SubspaceKt.i(this.e, this.f, composerValue, intValue);
        }
    }
}
