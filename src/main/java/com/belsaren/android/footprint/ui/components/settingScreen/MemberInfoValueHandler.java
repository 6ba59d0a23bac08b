/*
 * Acts as a three-argument callback for member statistics. It receives a member id, a total amount
 * and a last combo time as boxed values. It unboxes them and passes them, with the three captured
 * states, to updateStats, returning whatever that helper returns.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function3;

// Receives new member statistics and writes them into the three captured states.
public final class MemberInfoValueHandler implements Function3 {
   public final MutableState firstState;
   public final MutableState secondState;
   public final MutableState thirdState;

   public MemberInfoValueHandler(MutableState firstState, MutableState secondState, MutableState thirdState) {
      this.firstState = firstState;
      this.secondState = secondState;
      this.thirdState = thirdState;
   }

   @Override
   public final Object invoke(Object memberId, Object totalAmount, Object lastComboTime) {
      // The arguments must be exactly Long, Double and Long. An Integer or Float throws
      // ClassCastException, and null throws NullPointerException on unboxing.
      return MemberInfoCardKt$MemberInfoCard$1$1$1.updateStats(this.firstState, this.secondState, this.thirdState, ((Long)memberId).longValue(), ((Double)totalAmount).doubleValue(), ((Long)lastComboTime).longValue());
   }
}
