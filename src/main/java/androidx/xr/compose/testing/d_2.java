/*
 * Captures three floats and a kind code into a Function1. It passes the floats, with its Vector3
 * argument, to SubspaceAssertionsKt.o for kind 0 or to x for any other kind.
 */
package androidx.xr.compose.testing;

import androidx.xr.runtime.math.Vector3;

import kotlin.jvm.functions.Function1;

public final class d_2 implements Function1 {
    // Selects which assertion invoke runs.
    public final int d;
    public final float e;
    public final float f;
    public final float g;

    public d_2(float x, float y, float z, int kind) {
        this.d = kind;
        this.e = x;
        this.f = y;
        this.g = z;
    }

    @Override
    public final Object invoke(Object argument) {
        // The locals are named for the x, y, z order the helpers take, so e, f and g are passed in
        // that order even though they are read in a different order.
        float x = this.e;
        float z = this.g;
        float y = this.f;
        Vector3 vector3 = (Vector3) argument;
        switch (this.d) {
            case 0:
                return SubspaceAssertionsKt.o(x, y, z, vector3);
            default:
                return SubspaceAssertionsKt.x(x, y, z, vector3);
        }
    }
}
