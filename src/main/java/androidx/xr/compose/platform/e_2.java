/*
 * Supplies a no-argument callback bound to one AndroidComposeSpatialElement; kind 0 calls its
 * static helper a, kind 1 calls b and any other kind calls e, each with the stored element,
 * returning whatever that helper returns.
 */
package androidx.xr.compose.platform;

import kotlin.jvm.functions.Function0;

public final class e_2 implements Function0 {
    public final /* synthetic */ int kind;
    public final androidx.xr.compose.platform.AndroidComposeSpatialElement element;

    public e_2(androidx.xr.compose.platform.AndroidComposeSpatialElement androidCompatComposeSpatialElement, int kind) {
        this.kind = kind;
        this.element = androidCompatComposeSpatialElement;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return androidx.xr.compose.platform.AndroidComposeSpatialElement.a(this.element);
            case 1:
                return androidx.xr.compose.platform.AndroidComposeSpatialElement.b(this.element);
            // Kind 2 and every value other than 0 and 1 reach this call.
            default:
                return androidx.xr.compose.platform.AndroidComposeSpatialElement.e(this.element);
        }
    }
}
