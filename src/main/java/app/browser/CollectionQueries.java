/*
 * Returns the scope's descriptors under a kind filter, with every name accepted.
 */
package app.browser;

import app.scopes.DescriptorScope;
import app.scopes.KindFilter;
import app.scopes.NameFilters;

import java.util.Collection;

public abstract class CollectionQueries {
    public static Collection query(DescriptorScope scope, KindFilter filter, int mask) {
        // Bit 0 of mask overrides the filter: a mask of 1 or 3 gives KindFilter.ALL, while 2 keeps
        // the caller's filter.
        if ((mask & 1) != 0) {
            filter = KindFilter.ALL;
        }
        return scope.getDescriptors(filter, NameFilters.ACCEPT_ALL);
    }
}
