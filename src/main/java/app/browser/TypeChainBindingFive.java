/*
 * Registers a five-level BoundType chain with TypeChainRegistry during class initialization, and
 * exposes one shared instance whose apply never completes normally.
 */
package app.browser;

import autobind.TypeChainRegistry;
import binding.TypeBinding;

public final class TypeChainBindingFive implements TypeBinding {
  /**
   * Built before the registration below, since static initializers run in source order.
   */
  public static final TypeChainBindingFive INSTANCE = new TypeChainBindingFive();

  static {
    // Registers the nested BoundType chain for indices 1 to 5.
    TypeChainRegistry.register(TypeChainRegistry.chain(BoundType.class,
        TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class,
        TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class, TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class, TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class, new ActivityAction(1)), 2)), 3)), 4)), 5)));
  }

  @Override
  public final void apply(Object instance, Object parent) {
    // Parent is ignored, and the value this call returns is thrown.
    throw androidx.compose.ui.input.pointer.a_2.g(instance);
  }
}
