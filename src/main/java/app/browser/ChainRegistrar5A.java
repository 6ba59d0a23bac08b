/*
 * Registers a six-level chain during class initialization. The innermost ClearLogAction binding
 * uses IndexedTag(1). Five outer levels each apply withTag with the next number, 2 through 6, and
 * bind the result to ClearLogAction. INSTANCE is a callback that always throws, passing only its
 * first argument on.
 */
package app.browser;

import androidx.compose.ui.input.pointer.a_2;
import builders.BuilderHelper;
import callbacks.BiCallback;

public final class ChainRegistrar5A implements BiCallback {
    public static final ChainRegistrar5A INSTANCE = new ChainRegistrar5A();

    @Override
    public final void throwError(Object obj, Object obj2) {
        throw a_2.g(obj);
    }

    static {
        // The tags read 1 to 6 from the innermost call outward. Adding a level means one more bind
        // and withTag pair with the next number.
        BuilderHelper.register(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class, new IndexedTag(1)), 2)), 3)), 4)), 5)), 6)));
    }
}
