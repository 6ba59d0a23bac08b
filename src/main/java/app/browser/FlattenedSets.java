/*
 * Merges the names of every NamedScope into one HashSet, dropping duplicates.
 */
package app.browser;

import app.scopes.NamedScope;
import app.util.CollectionHelper;

import java.util.HashSet;

public abstract class FlattenedSets {
    public static final HashSet union(Iterable iterable) {
        HashSet hashSet = new HashSet();
        for (NamedScope scope : (Iterable<NamedScope>) iterable) {
            Iterable names = (Iterable) scope.names();
            // If any scope reports null names, the whole result is null, even when earlier scopes
            // already added names.
            if (names == null) {
                return null;
            }
            CollectionHelper.addAll(hashSet, names);
        }
        return hashSet;
    }
}
