/*
 * Wraps one static helper call as a Kotlin Function0 and returns whatever that helper returns.
 */
package androidx.xr.compose.subspace;

import kotlin.jvm.functions.Function0;

public final class ComposeViewFactory implements Function0 {

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return RememberComposeViewKt.a();
    }
}
