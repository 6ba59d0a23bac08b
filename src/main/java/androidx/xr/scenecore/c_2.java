/*
 * Holds two captured objects and a kind code as a Function2 that serves two unrelated calls. Kind
 * 0 treats the captures as an ActivitySpace and a b adapter and forwards them with a Consumer and
 * a runtime bounds listener. Any other kind forwards them as a Realm object reference and class to
 * EmbeddedRealmObjectExtKt.a, together with a class key and a native pointer.
 */
package androidx.xr.scenecore;

import io.realm.kotlin.ext.EmbeddedRealmObjectExtKt;
import io.realm.kotlin.internal.RealmObjectReference;
import io.realm.kotlin.internal.interop.ClassKey;
import io.realm.kotlin.internal.interop.NativePointer;

import reflect.KotlinClass;

import java.util.function.Consumer;

import kotlin.jvm.functions.Function2;

public final class c_2 implements Function2 {
    // Selects which call invoke makes.
    public final int d;
    public final Object e;
    public final Object f;

    public c_2(int kind, Object first, Object second) {
        this.d = kind;
        this.e = first;
        this.f = second;
    }

    @Override
    public final Object invoke(Object firstArgument, Object secondArgument) {
        // The casts happen on each call, so a capture of the wrong type for the kind fails with
        // ClassCastException only when invoke runs, not at construction.
        Object first = this.e;
        Object second = this.f;
        switch (this.d) {
            case 0:
                return ActivitySpace.e((ActivitySpace) first, (b) second, (Consumer) firstArgument, (androidx.xr.runtime.internal.ActivitySpace.OnBoundsChangedListener) secondArgument);
            default:
                return EmbeddedRealmObjectExtKt.a((RealmObjectReference) first, (KotlinClass) second, (ClassKey) firstArgument, (NativePointer) secondArgument);
        }
    }
}
