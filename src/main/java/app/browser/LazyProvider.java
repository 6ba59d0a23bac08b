/*
 * Supplies a value on demand according to a kind code fixed at construction. Kinds 0 to 3 open a
 * channel on a ChannelFactory, passing a json or proto encoding name and a transform. Any other
 * kind treats the argument as a class name and creates an instance by reflection, provided the
 * class is a Registrar. LogEventEncoder builds kinds 0 and 1 and wraps them in LazyValue.
 */
package app.browser;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import app.components.ComponentLoadException;
import app.components.Registrar;
import app.payload.EncodingName;
import app.providers.ValueSource;
import app.support.EventTransformer;
import app.text.StringFormatter;
import app.transport.ChannelFactory;

public final class LazyProvider implements ValueSource {
    /**
     * Chooses the branch in get(): 0 to 3 are channel kinds, and every other value means
     * reflective loading.
     */
    public final int kind;
    /**
     * Must be a ChannelFactory for kinds 0 to 3 and a class-name String for any other kind; a
     * mismatch fails with ClassCastException inside get().
     */
    public final Object argument;

    public LazyProvider(Object obj, int kind) {
        this.kind = kind;
        this.argument = obj;
    }

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0:
                EventTransform jsonTransform = EventTransform.JSON;
                return ((ChannelFactory) this.argument).open(new EncodingName("json"), jsonTransform);
            case 1:
                EventTransform protoTransform = EventTransform.PROTO;
                return ((ChannelFactory) this.argument).open(new EncodingName("proto"), protoTransform);
            case 2:
                // Kinds 2 and 3 pass an EventTransformer instead of an EventTransform constant:
                // json is paired with code 3 and proto with code 2.
                EventTransformer jsonTransformer = new EventTransformer(3);
                return ((ChannelFactory) this.argument).open(new EncodingName("json"), jsonTransformer);
            case 3:
                EventTransformer protoTransformer = new EventTransformer(2);
                return ((ChannelFactory) this.argument).open(new EncodingName("proto"), protoTransformer);
            default:
                String str = (String) this.argument;
                Registrar registrar = null;
                try {
                    // Class.forName(String) loads the class and runs its static initializer before
                    // the type check below.
                    Class<?> cls = Class.forName(str);
                    // Rejects a class that cannot be assigned to Registrar before any instance is
                    // created.
                    if (!Registrar.class.isAssignableFrom(cls)) {
                        throw new ComponentLoadException("Class " + str + " is not an instance of com.google.firebase.components.ComponentRegistrar");
                    }
                    Class<?>[] noParameters = null;
                    // A null parameter array selects the no-argument constructor and invokes it
                    // with no arguments.
                    registrar = (Registrar) cls.getDeclaredConstructor(noParameters).newInstance(noParameters);
                } catch (ClassNotFoundException unused) {
                    // A missing class is only logged, so get() returns null here instead of
                    // throwing.
                    Log.w("ComponentDiscovery", "Class " + str + " is not an found.");
                } catch (IllegalAccessException e) {
                    // The reflection failures below are wrapped in ComponentLoadException with the
                    // class name in the message and the cause kept.
                    throw new ComponentLoadException(StringFormatter.format("Could not instantiate ", str, "."), e);
                } catch (InstantiationException e) {
                    throw new ComponentLoadException(StringFormatter.format("Could not instantiate ", str, "."), e);
                } catch (NoSuchMethodException e) {
                    throw new ComponentLoadException(androidx.browser.trusted.c_2.n("Could not instantiate ", str), e);
                } catch (InvocationTargetException e) {
                    throw new ComponentLoadException(androidx.browser.trusted.c_2.n("Could not instantiate ", str), e);
                }
                return registrar;
        }
    }
}
