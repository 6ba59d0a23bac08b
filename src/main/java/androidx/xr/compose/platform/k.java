/*
 * Implements SubspaceRecomposerFactory by delegating createRecomposer straight to the factory
 * companion's helper a, adding no state or logic of its own.
 */
package androidx.xr.compose.platform;

import androidx.compose.runtime.Recomposer;

public final class k implements SubspaceRecomposerFactory {
    @Override // androidx.xr.compose.platform.SubspaceRecomposerFactory
    public final Recomposer createRecomposer(AbstractComposeElement composeElement) {
        return SubspaceRecomposerFactory.Companion.a(composeElement);
    }
}
