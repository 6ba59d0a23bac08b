/*
 * An empty holder class; its private constructor stops any instance from being made.
 */
package androidx.xr.compose.testing;

public final class R_2 {
    private R_2() {
    }
}
