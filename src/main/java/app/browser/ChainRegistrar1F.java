/*
 * Registers a two-level chain during class initialization. Starting from ClearLogAction bound to
 * IndexedTag(1), the result gets withTag 2 and one more ClearLogAction binding. INSTANCE is a
 * callback that always throws.
 */
package app.browser;

import androidx.compose.ui.input.pointer.a_2;
import builders.BuilderHelper;
import callbacks.BiCallback;

public final class ChainRegistrar1F implements BiCallback {
    public static final ChainRegistrar1F INSTANCE = new ChainRegistrar1F();

    @Override
    public final void throwError(Object obj, Object obj2) {
        throw a_2.g(obj);
    }

    static {
        BuilderHelper.register(BuilderHelper.bind(
                ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class, new IndexedTag(1)), 2)));
    }
}
