/*
 * Acts as the restart lambda for notLoggedInContent. The constructor captures the box scope,
 * member id, amount, timestamp, enabled flag, mode, click callback and changed flags from the
 * first call. Invoke passes them back in that same order together with the Composer it receives.
 * The second invoke argument is unused; only the stored flags reach the composable.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recompose entry that re-runs the not-logged-in member card content with the captured arguments.
public final class MemberInfoComposable implements Function2 {
   /**
    * Passed through unchanged, so the restarted content runs in the same Box scope as the first
    * call.
    */
   public final BoxScopeInstance scope;

   public final long memberId;
   public final double amount;
   public final long timestamp;
   public final boolean enabled;
   public final int mode;
   public final Function0 onClick;
   public final int flags;

   public MemberInfoComposable(BoxScopeInstance scope, long memberId, double amount, long timestamp, boolean enabled, int mode, Function0 onClick, int flags) {
      this.scope = scope;
      this.memberId = memberId;
      this.amount = amount;
      this.timestamp = timestamp;
      this.enabled = enabled;
      this.mode = mode;
      this.onClick = onClick;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // Bit 0 is set to force the call on restart, and the result goes through updateChangedFlags
      // before being handed over.
      MemberInfoCardKt.notLoggedInContent(this.scope, this.memberId, this.amount, this.timestamp, this.enabled, this.mode, this.onClick, (Composer)composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
      return Unit.INSTANCE;
   }
}
