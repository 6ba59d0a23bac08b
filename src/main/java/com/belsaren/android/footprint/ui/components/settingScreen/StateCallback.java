/*
 * Serves as a no-argument callback over one captured state, with the action chosen by caseIndex.
 * Case 0 hides the language restart dialog, case 1 shows the logout dialog and case 2 dismisses
 * it, each through a helper that takes the state. Any other value writes false directly.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Updates a captured dialog visibility state; caseIndex selects the action.
public final class StateCallback implements Function0 {
   public final int caseIndex;

   public final MutableState state;

   public StateCallback(MutableState state, int caseIndex) {
      this.caseIndex = caseIndex;
      this.state = state;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.caseIndex) {
         case 0 :
            {
            result = LanguageSettingsActivity$onCreate$1.hideRestartDialog(this.state);
            break;
            }
         case 1 :
            {
            // Cases 1 and 2 share one state, one opening the logout dialog and the other closing
            // it.
            result = MemberInfoCardKt$MemberInfoCard$2.showLogoutDialog(this.state);
            break;
            }
         case 2 :
            {
            result = MemberInfoCardKt$MemberInfoCard$5.dismissLogoutDialog(this.state);
            break;
            }
         default:
            {
            // Negative indices and any index above 2 reach here; the state is set to false and
            // Unit is returned.
            this.state.setValue(Boolean.FALSE);
            result = Unit.INSTANCE;
         }
      }
      return result;
   }
}
