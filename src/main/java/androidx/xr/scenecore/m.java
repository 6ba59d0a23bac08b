/*
 * Captures a Scene, an executor and an l consumer into a Function2. It takes two Consumers and
 * passes all five values to Scene.b in the order scene, executor, l, first, second.
 */
package androidx.xr.scenecore;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function2;

public final class m implements Function2 {
    public final Scene d;
    public final l f;
    public final Executor e;

    public m(Scene scene, Executor executor, l visibilityConsumer) {
        this.d = scene;
        this.e = executor;
        this.f = visibilityConsumer;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        Consumer consumer = (Consumer) first;
        Consumer consumer2 = (Consumer) second;
        return Scene.b(this.d, this.e, this.f, consumer, consumer2);
    }
}
