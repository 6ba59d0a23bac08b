/*
 * Keeps the Int argument and changed flags needed to call memberInfoCard again when Compose
 * restarts its scope. The Composer arrives as the first invoke argument, and the second argument
 * is ignored.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Recompose entry that re-runs the member info card with the captured Int argument.
public final class IntComposable implements Function2 {
   public final int value;
   public final int flags;

   public IntComposable(int value, int flags) {
      this.value = value;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // OR-ing 1 sets bit 0 of the changed mask, which forces the call to run rather than skip;
      // for example, flags 0 becomes 1. The mask then passes through updateChangedFlags.
      MemberInfoCardKt.memberInfoCard(this.value, (Composer)composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
      return Unit.INSTANCE;
   }
}
