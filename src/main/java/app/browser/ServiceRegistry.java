/*
 * A lookup facade over two abstract provider hooks: subclasses supply a supplier per type, and the
 * concrete methods call get() on it.
 */
package app.browser;

import java.util.Set;

import suppliers.InstanceSupplier;

public abstract class ServiceRegistry {

    public abstract InstanceSupplier getProvider(Class type);

    public abstract InstanceSupplier getSetProvider(Class type);

    public Object getService(Class type) {
        InstanceSupplier provider = getProvider(type);
        // A missing provider yields null, not an exception.
        return provider == null ? null : provider.get();
    }

    public Set getServiceSet(Class type) {
        // getSetProvider must return a non-null supplier whose value is a Set. Otherwise a
        // NullPointerException or ClassCastException follows.
        return (Set) getSetProvider(type).get();
    }
}
