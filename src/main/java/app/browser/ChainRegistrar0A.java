/*
 * Registers one binding of ClearLogAction to IndexedTag(1) when the class initializes. INSTANCE is
 * a shared callback that always throws, passing only its first argument to a_2.g.
 */
package app.browser;

import androidx.compose.ui.input.pointer.a_2;
import builders.BuilderHelper;
import callbacks.BiCallback;

public final class ChainRegistrar0A implements BiCallback {
    public static final ChainRegistrar0A INSTANCE = new ChainRegistrar0A();

    @Override
    public final void throwError(Object obj, Object obj2) {
        throw a_2.g(obj);
    }

    static {
        // Runs once per class load, after INSTANCE is set, because static initializers run in
        // source order.
        BuilderHelper.register(BuilderHelper.bind(ClearLogAction.class,
                new IndexedTag(1)));
    }
}
