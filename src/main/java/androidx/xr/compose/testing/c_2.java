/*
 * Adapts SubspaceAssertionsKt.m to a three-argument Function3 by casting the arguments to a String
 * and two Floats, in that order.
 */
package androidx.xr.compose.testing;

import kotlin.jvm.functions.Function3;

public final class c_2 implements Function3 {
    @Override
    public final Object invoke(Object first, Object second, Object third) {
        return SubspaceAssertionsKt.m((String) first, (Float) second, (Float) third);
    }
}
