/*
 * Wraps one float and a kind code into a Function1 that hands the float and its argument to one of
 * fourteen SubspaceAssertionsKt helpers. The kind fixed at construction picks the helper. The
 * argument is cast to DpVolumeSize or Vector3 to match that helper, so the caller must pass the
 * type that the chosen kind expects.
 */
package androidx.xr.compose.testing;

import androidx.xr.compose.unit.DpVolumeSize;
import androidx.xr.runtime.math.Vector3;

import kotlin.jvm.functions.Function1;

public final class a_2 implements Function1 {
    // Selects which assertion invoke runs.
    public final int d;
    /**
     * The value passed as the first argument to the helper, whatever the kind.
     */
    public final float e;

    public a_2(float value, int kind) {
        this.d = kind;
        this.e = value;
    }

    @Override
    public final Object invoke(Object argument) {
        // Kinds 0, 1, 3, 6, 7, 8, 11 and 12 take a DpVolumeSize, and kinds 2, 4, 5, 9 and 10 take
        // a Vector3; an argument of the wrong type throws ClassCastException at the cast.
        switch (this.d) {
            case 0:
                return SubspaceAssertionsKt.i(this.e, (DpVolumeSize) argument);
            case 1:
                return SubspaceAssertionsKt.h(this.e, (DpVolumeSize) argument);
            case 2:
                return SubspaceAssertionsKt.w(this.e, (Vector3) argument);
            case 3:
                return SubspaceAssertionsKt.l(this.e, (DpVolumeSize) argument);
            case 4:
                return SubspaceAssertionsKt.n(this.e, (Vector3) argument);
            case 5:
                return SubspaceAssertionsKt.q(this.e, (Vector3) argument);
            case 6:
                return SubspaceAssertionsKt.r(this.e, (DpVolumeSize) argument);
            case 7:
                return SubspaceAssertionsKt.j(this.e, (DpVolumeSize) argument);
            case 8:
                return SubspaceAssertionsKt.a(this.e, (DpVolumeSize) argument);
            case 9:
                return SubspaceAssertionsKt.p(this.e, (Vector3) argument);
            case 10:
                return SubspaceAssertionsKt.k(this.e, (Vector3) argument);
            case 11:
                return SubspaceAssertionsKt.v(this.e, (DpVolumeSize) argument);
            case 12:
                return SubspaceAssertionsKt.g(this.e, (DpVolumeSize) argument);
            // Every kind outside 0 to 12 lands here and needs a Vector3; for example, kind 13 and
            // kind -1 both call b.
            default:
                return SubspaceAssertionsKt.b(this.e, (Vector3) argument);
        }
    }
}
