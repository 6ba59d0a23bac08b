/*
 * Registers a five-level chain on class initialization, built inside out. The innermost binding
 * pairs ClearLogAction with IndexedTag(1). Each of the four outer levels wraps the previous one
 * with withTag, using 2, 3, 4 and 5 in turn, and binds it to ClearLogAction. INSTANCE's callback
 * always throws.
 */
package app.browser;

import androidx.compose.ui.input.pointer.a_2;
import builders.BuilderHelper;
import callbacks.BiCallback;

public final class ChainRegistrar4A implements BiCallback {
    public static final ChainRegistrar4A INSTANCE = new ChainRegistrar4A();

    @Override
    public final void throwError(Object obj, Object obj2) {
        throw a_2.g(obj);
    }

    static {
        // Reading the tags outward from the innermost call gives 1, 2, 3, 4, 5. Each level is one
        // bind and withTag pair.
        BuilderHelper.register(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class,
                BuilderHelper.withTag(BuilderHelper.bind(ClearLogAction.class, new IndexedTag(1)), 2)), 3)), 4)), 5)));
    }
}
