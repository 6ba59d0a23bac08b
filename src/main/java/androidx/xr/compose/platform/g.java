/*
 * Captures only kind and, on invoke, calls one of four argument-less static helpers: kind 0
 * AndroidComposeSpatialElement.g, 1 DialogManagerKt.a, 2 LocalCoreEntityKt.b, and any other value
 * LocalPanelEntityKt.a.
 */
package androidx.xr.compose.platform;

import kotlin.jvm.functions.Function0;

public final class g implements Function0 {
    public final /* synthetic */ int kind;

    public g(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return androidx.xr.compose.platform.AndroidComposeSpatialElement.g();
            case 1:
                return DialogManagerKt.a();
            case 2:
                return androidx.xr.compose.platform.LocalCoreEntityKt.b();
            default:
                return androidx.xr.compose.platform.LocalPanelEntityKt.a();
        }
    }
}
