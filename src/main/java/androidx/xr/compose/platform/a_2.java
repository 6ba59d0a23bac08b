/*
 * Adapts one-argument static helpers in this package to Kotlin's Function1, letting a single class
 * stand in for eight lambdas: kind, fixed at construction, picks the helper, and the argument is
 * cast to that helper's parameter type. Kinds 3 to 7 all take a CompositionLocalAccessorScope.
 */
package androidx.xr.compose.platform;

import androidx.compose.runtime.CompositionLocalAccessorScope;

import kotlin.jvm.functions.Function1;

public final class a_2 implements Function1 {
    public final /* synthetic */ int kind;

    public a_2(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return AbstractComposeElement.a((SpatialElement) obj);
            case 1:
                return androidx.xr.compose.platform.AndroidComposeSpatialElement.d((androidx.xr.compose.platform.AndroidComposeSpatialElement) obj);
            case 2:
                return androidx.xr.compose.platform.DisposableValueKt.a((AutoCloseable) obj);
            case 3:
                return androidx.xr.compose.platform.LocalCoreEntityKt.a((CompositionLocalAccessorScope) obj);
            case 4:
                return androidx.xr.compose.platform.LocalSessionKt.a((CompositionLocalAccessorScope) obj);
            case 5:
                return androidx.xr.compose.platform.SpatialCapabilitiesKt.a((CompositionLocalAccessorScope) obj);
            case 6:
                return androidx.xr.compose.platform.SpatialConfigurationKt.a((CompositionLocalAccessorScope) obj);
            // Kind 7 and every value outside 0 to 6 reach SpatialConfigurationKt.b; an argument of
            // the wrong type throws ClassCastException at the cast.
            default:
                return androidx.xr.compose.platform.SpatialConfigurationKt.b((CompositionLocalAccessorScope) obj);
        }
    }
}
