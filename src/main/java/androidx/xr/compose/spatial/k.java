/*
 * Captures a dismiss callback, dialog properties, content and two flag words for a SpatialDialogKt
 * call, so the call can be rerun once a Composer and a changed int are supplied. invoke forwards
 * the five stored values first, then the Composer and the unboxed int. It goes to
 * SpatialDialogKt.d when d is 0 and to SpatialDialogKt.e otherwise, returning its result.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class k implements Function2 {
    public final int d;
    public final Function0 e;
    public final SpatialDialogProperties f;
    public final Function2 g;
    public final int h;
    public final int i;

    public k(
            Function0 onDismiss,
            SpatialDialogProperties properties,
            Function2 content,
            int changedFlags,
            int changedFlags2,
            int kind) {
        // kind is the last parameter but is stored first in d; since every field is final, it
        // fixes the target for the object's lifetime.
        this.d = kind;
        this.e = onDismiss;
        this.f = properties;
        this.g = content;
        this.h = changedFlags;
        this.i = changedFlags2;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (this.d) {
            case 0:
                return SpatialDialogKt.d(
                        this.e,
                        this.f,
                        this.g,
                        this.h,
                        this.i,
                        (Composer) composer,
                        ((Integer) changed).intValue());
            default:
                return SpatialDialogKt.e(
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
