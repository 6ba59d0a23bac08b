/*
 * Registers a three-level BoundType chain during class initialization: ActivityAction(1) is
 * chained, indexed 2, chained again, indexed 3, then chained and registered.
 */
package app.browser;

import autobind.TypeChainRegistry;
import binding.TypeBinding;

public final class TypeChainBindingThree implements TypeBinding {
  public static final TypeChainBindingThree INSTANCE = new TypeChainBindingThree();

  static {
    // Registers the nested BoundType chain for indices 1 to 3.
    TypeChainRegistry.register(TypeChainRegistry.chain(BoundType.class, TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class, TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class, new ActivityAction(1)), 2)), 3)));
  }

  @Override
  public final void apply(Object instance, Object parent) {
    // apply never returns normally, because it throws whatever this call yields; parent is
    // ignored.
    throw androidx.compose.ui.input.pointer.a_2.g(instance);
  }
}
