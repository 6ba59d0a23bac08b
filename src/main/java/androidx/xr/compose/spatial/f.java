/*
 * Packs the arguments of an orbiter call that takes a float offset into a two-argument function
 * value, so the call can be replayed once a Composer and an int flag word are supplied. invoke
 * casts both arguments and appends them after the nine captured values. It forwards to OrbiterKt.f
 * when d is 0 and to OrbiterKt.b for any other d, returning that result.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.xr.compose.subspace.layout.SpatialShape;

import kotlin.jvm.functions.Function2;

public final class f implements Function2 {
    public final int d;
    public final int e;
    /**
     * Plain float offset passed second, unchanged, to whichever target d selects.
     */
    public final float f;
    /**
     * Object because its type depends on d: cast to Alignment.Horizontal when d is 0 and to
     * Alignment.Vertical otherwise, so a mismatch throws ClassCastException at invoke time rather
     * than at construction.
     */
    public final Object p;
    public final OrbiterSettings g;
    public final SpatialShape h;
    public final float i;
    public final Function2 m;
    public final int n;
    public final int o;

    public f(
            int slot,
            float offsetValue,
            Object alignment,
            OrbiterSettings settings,
            SpatialShape shape,
            float spacing,
            Function2 content,
            int changedFlags,
            int changedFlags2,
            int kind) {
        this.d = kind;
        this.e = slot;
        this.f = offsetValue;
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
        // All fields are final, so the target chosen here never changes for a given instance.
        switch (this.d) {
            case 0:
                return OrbiterKt.f(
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
                return OrbiterKt.b(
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
