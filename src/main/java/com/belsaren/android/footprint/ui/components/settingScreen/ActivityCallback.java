/*
 * Acts as a no-argument callback that hands the stored activity to a close routine and returns
 * that routine's result. For caseIndex 0 the activity is cast to LanguageSettingsActivity; for any
 * other value it is cast to NotificationSettingsActivity.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import com.belsaren.android.footprint.BaseActivity;

import kotlin.jvm.functions.Function0;

// Closes the captured settings activity; caseIndex selects which activity type it is.
public final class ActivityCallback implements Function0 {
   public final int caseIndex;

   public final BaseActivity activity;

   public ActivityCallback(BaseActivity activity, int caseIndex) {
      this.caseIndex = caseIndex;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.caseIndex) {
         case 0 :
            {
            // The cast only succeeds if the constructor got a LanguageSettingsActivity for case 0.
            // A mismatched pairing throws ClassCastException when the callback runs, not when it
            // is built.
            result = LanguageSettingsActivity$onCreate$1.closeActivity((LanguageSettingsActivity)this.activity);
            break;
            }
         default:
            {
            // Any nonzero caseIndex lands here, so the stored activity must be a
            // NotificationSettingsActivity.
            result = NotificationSettingsActivity$onCreate$1$1.finishActivity((NotificationSettingsActivity)this.activity);
         }
      }
      return result;
   }
}
