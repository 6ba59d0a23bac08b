/*
 * Adapts a Kotlin Function2 to a java.util.function.BiFunction by passing it, with both arguments,
 * to an ActivitySpace or Scene helper chosen by kind.
 */
package androidx.xr.scenecore;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

public final class d_2 implements BiFunction {
    // Selects which call apply makes.
    public final int a;
    public final Function2 b;

    public d_2(Function2 function2, int kind) {
        this.a = kind;
        this.b = function2;
    }

    @Override
    public final Object apply(Object first, Object second) {
        int kind = this.a;
        Function2 function2 = this.b;
        // Each kind needs a matching Function2 class: kind 0 needs a c_2, kind 2 needs an m, and
        // kind 1 and any value outside 0 to 2 need an e_2; otherwise the cast throws
        // ClassCastException.
        switch (kind) {
            case 0:
                return ActivitySpace.j((c_2) function2, first, second);
            case 1:
                return ActivitySpace.g((e_2) function2, first, second);
            case 2:
                return Scene.f((m) function2, first, second);
            default:
                return Scene.d((e_2) function2, first, second);
        }
    }
}
