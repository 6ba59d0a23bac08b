/*
 * Acts as the restart lambda for loggedInContent. It stores the box scope, user model, member id,
 * amount, timestamp, enabled flag, click and cancel callbacks, and the changed flags from the
 * first call. Invoke replays them in that order with the Composer it receives. The second invoke
 * argument is unused.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.foundation.layout.BoxScopeInstance;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.belsaren.android.footprint.model.UserModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

// Recompose entry that re-runs the logged-in member card content with the captured arguments.
public final class UserInfoComposable implements Function2 {
   public final BoxScopeInstance scope;

   public final UserModel userModel;
   public final long memberId;
   public final double amount;
   public final long timestamp;
   public final boolean enabled;
   public final Function0 onClick;
   /**
    * Passed right after onClick, and both are Function0. Swapping the two in the constructor would
    * still compile but would wire each action to the other's button.
    */
   public final Function0 onCancel;
   public final int flags;

   public UserInfoComposable(BoxScopeInstance scope, UserModel userModel, long memberId, double amount, long timestamp, boolean enabled, Function0 onClick, Function0 onCancel, int flags) {
      this.scope = scope;
      this.userModel = userModel;
      this.memberId = memberId;
      this.amount = amount;
      this.timestamp = timestamp;
      this.enabled = enabled;
      this.onClick = onClick;
      this.onCancel = onCancel;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composer, Object changed) {
      // Bit 0 is OR-ed in so the content is forced to run on restart, and updateChangedFlags
      // adjusts the mask before the call.
      MemberInfoCardKt.loggedInContent(this.scope, this.userModel, this.memberId, this.amount, this.timestamp, this.enabled, this.onClick, this.onCancel, (Composer)composer, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
      return Unit.INSTANCE;
   }
}
