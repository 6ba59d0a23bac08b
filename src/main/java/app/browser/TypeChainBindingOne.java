/*
 * Registers a two-level BoundType chain, with ActivityAction(1) wrapped once and indexed 2, during
 * class initialization; apply ignores parent and never completes normally.
 */
package app.browser;

import autobind.TypeChainRegistry;
import binding.TypeBinding;

public final class TypeChainBindingOne implements TypeBinding {
  public static final TypeChainBindingOne INSTANCE = new TypeChainBindingOne();

  static {
    // Registers the nested BoundType chain for indices 1 to 2.
    TypeChainRegistry.register(TypeChainRegistry.chain(BoundType.class, TypeChainRegistry.index(TypeChainRegistry.chain(BoundType.class, new ActivityAction(1)), 2)));
  }

  @Override
  public final void apply(Object instance, Object parent) {
    // Throws the call's result, so apply never returns normally.
    throw androidx.compose.ui.input.pointer.a_2.g(instance);
  }
}
