/*
 * Supports argument matching and creation settings. A lookup records a match-anything matcher on
 * the progress held in ProgressHolder.CURRENT, then answers with the default value registered for
 * the requested class. Creation settings must be the library's own CreationOptions type.
 */
package app.browser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import app.defaults.DefaultValues;
import app.defaults.DefaultsConfig;
import app.matchers.AnyMatcher;
import app.mocking.Progress;
import app.mocking.ProgressHolder;
import app.settings.CreationOptions;

public abstract class ProviderLookup {
    /**
     * A null cls fails at getCanonicalName before any matcher is pushed.
     */
    public static Object resolve(Class cls) {
        new StringBuilder().append("<any ").append(cls.getCanonicalName()).append(">");
        ((Progress) ProgressHolder.CURRENT.get()).storage.matchers.push(new AnyMatcher());
        return DefaultValues.VALUES.get(cls);
    }

    public static void rejectCustomImplementation(CreationOptions options) {
        // isInstance is false for null, so null options get the same IllegalArgumentException as a
        // foreign implementation.
        if (!CreationOptions.class.isInstance(options)) {
            throw new IllegalArgumentException("Unexpected implementation of '" + CreationOptions.class.getCanonicalName()
                    + "'\nAt the moment, you cannot provide your own implementations of that class.");
        }
        CreationOptions.class.cast(options);
        int mode = DefaultsConfig.MODE;
        throw null;
    }

    public static CreationOptions newBuilder() {
        CreationOptions options = new CreationOptions();
        new LinkedHashSet();
        new ArrayList();
        new ArrayList();
        new LinkedList();
        return options;
    }
}
