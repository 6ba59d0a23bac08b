/*
 * Holds an OrbiterData and a flag word, and on invoke forwards them with the given Composer and
 * unboxed int to OrbiterKt.a when d is 0 or to OrbiterKt.e otherwise.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

public final class g implements Function2 {
    public final int d;
    public final OrbiterData e;
    public final int f;

    public g(OrbiterData data, int changedFlags, int kind) {
        this.d = kind;
        this.e = data;
        this.f = changedFlags;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        int kind = this.d;
        Composer composerValue = (Composer) composer;
        // A null changed argument throws NullPointerException here, before either branch runs.
        int intValue = ((Integer) changed).intValue();
        switch (kind) {
            case 0:
                return OrbiterKt.a(this.e, this.f, composerValue, intValue);
            default:
                return OrbiterKt.e(this.e, this.f, composerValue, intValue);
        }
    }
}
