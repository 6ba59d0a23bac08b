/*
 * Captures VolumeConstraints, content and three flag words for a SubspaceKt call, to be replayed
 * once a Composer and a changed int are supplied. invoke passes e through i in field order, then
 * the Composer and the unboxed int. It goes to SubspaceKt.e when d is 0 and to SubspaceKt.l
 * otherwise.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;
import androidx.xr.compose.unit.VolumeConstraints;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class y_2 implements Function2 {
    public final int d;
    public final VolumeConstraints e;
    /**
     * f comes before the content, and h and i follow it, matching both targets' argument order;
     * constructor parameters use that same order, except kind, which comes last.
     */
    public final int f;
    public final Function3 g;
    public final int h;
    public final int i;

    public y_2(
            VolumeConstraints constraints,
            int changedFlags,
            Function3 content,
            int changedFlags2,
            int changedFlags3,
            int kind) {
        this.d = kind;
        this.e = constraints;
        this.f = changedFlags;
        this.g = content;
        this.h = changedFlags2;
        this.i = changedFlags3;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.d) {
            case 0:
                return SubspaceKt.e(
                        this.e,
                        this.f,
                        this.g,
                        this.h,
                        this.i,
                        (Composer) composer,
                        ((Integer) changed).intValue());
            default:
                return SubspaceKt.l(
                        this.e,
                        this.f,
                        this.g,
                        this.h,
                        this.i,
                        (Composer) composer,
                        ((Integer) changed).intValue());
        }
    }
}
