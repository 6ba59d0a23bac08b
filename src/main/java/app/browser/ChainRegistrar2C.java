/*
 * Builds a three-level chain inside out when the class initializes. IndexedTag(1) sits innermost,
 * withTag 2 wraps the first ClearLogAction binding, and withTag 3 wraps the second. The third
 * binding is then registered. INSTANCE's callback always throws.
 */
package app.browser;

import androidx.compose.ui.input.pointer.a_2;
import builders.BuilderHelper;
import callbacks.BiCallback;

public final class ChainRegistrar2C implements BiCallback {
    public static final ChainRegistrar2C INSTANCE = new ChainRegistrar2C();

    @Override
    public final void throwError(Object obj, Object obj2) {
        throw a_2.g(obj);
    }

    static {
        BuilderHelper.register(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class, new IndexedTag(1)), 2)), 3)));
    }
}
