/*
 * Captures a ComponentActivity, VolumeConstraints, content and two flag words for a SubspaceKt
 * call, and replays it once a Composer and a changed int are supplied. invoke passes the five
 * stored values in field order, then the Composer and the unboxed int. It goes to SubspaceKt.h
 * when d is 0 and to SubspaceKt.a for any other d.
 */
package androidx.xr.compose.spatial;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.Composer;
import androidx.xr.compose.unit.VolumeConstraints;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

public final class x_2 implements Function2 {
    public final int d;
    public final ComponentActivity e;
    public final VolumeConstraints f;
    /**
     * g and i are separate flag words on either side of the content in the argument list; swapping
     * them would hand each to the wrong parameter.
     */
    public final int g;
    public final Function3 h;
    public final int i;

    public x_2(
            ComponentActivity activity,
            VolumeConstraints constraints,
            int changedFlags,
            Function3 content,
            int changedFlags2,
            int kind) {
        this.d = kind;
        this.e = activity;
        this.f = constraints;
        this.g = changedFlags;
        this.h = content;
        this.i = changedFlags2;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.d) {
            case 0:
                return SubspaceKt.h(
                        this.e,
                        this.f,
                        this.g,
                        this.h,
                        this.i,
                        (Composer) composer,
                        ((Integer) changed).intValue());
            default:
                return SubspaceKt.a(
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
