/*
 * Packs the arguments of an orbiter call into a two-argument function value, so the call can be
 * replayed later with a Composer and an int flag word. The constructor stores ten values. invoke
 * casts its two arguments and appends them after the stored values. It forwards everything to
 * OrbiterKt.d when d is 0, or to OrbiterKt.c for any other d, and returns that call's result.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.xr.compose.subspace.layout.SpatialShape;

import kotlin.jvm.functions.Function2;

public final class e_2 implements Function2 {
    public final int d;
    public final int e;
    public final EdgeOffset f;
    /**
     * Typed Object because its runtime type depends on d: it is cast to Alignment.Horizontal on
     * the d == 0 path and to Alignment.Vertical otherwise, so a mismatched value throws
     * ClassCastException only when invoke runs.
     */
    public final Object p;
    public final OrbiterSettings g;
    public final SpatialShape h;
    public final float i;
    public final Function2 m;
    public final int n;
    public final int o;

    public e_2(
            int slot,
            EdgeOffset offset,
            Object alignment,
            OrbiterSettings settings,
            SpatialShape shape,
            float spacing,
            Function2 content,
            int changedFlags,
            int changedFlags2,
            int kind) {
        // kind arrives as the last parameter but is stored in d; any value other than 0, including
        // negatives, takes the default branch.
        this.d = kind;
        this.e = slot;
        this.f = offset;
        this.p = alignment;
        this.g = settings;
        this.h = shape;
        this.i = spacing;
        this.m = content;
        this.n = changedFlags;
        this.o = changedFlags2;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.d) {
            case 0:
                return OrbiterKt.d(
                        this.e,
                        this.f,
                        (Alignment.Horizontal) this.p,
                        this.g,
                        this.h,
                        this.i,
                        this.m,
                        this.n,
                        this.o,
                        (Composer) composer,
                        ((Integer) changed).intValue());
            default:
                return OrbiterKt.c(
                        this.e,
                        this.f,
                        (Alignment.Vertical) this.p,
                        this.g,
                        this.h,
                        this.i,
                        this.m,
                        this.n,
                        this.o,
                        (Composer) composer,
                        ((Integer) changed).intValue());
        }
    }
}
