/*
 * Serves as the callback for a notification toggle. It unboxes the Boolean argument and stores it
 * in the captured state so the switch redraws. It then saves the value through the shared
 * PrefsStore instance. For caseIndex 0 the value goes to the daily summary preference; every other
 * value targets the survival reminder preference.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import androidx.compose.runtime.MutableState;

import app.prefs.PrefsStore;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Stores a toggled notification setting in the UI state and persists it through the
// PrefsStore preference selected by caseIndex.
public final class BooleanStateSetter implements Function1 {
   public final int caseIndex;

   public final MutableState state;

   public BooleanStateSetter(MutableState state, int caseIndex) {
      this.caseIndex = caseIndex;
      this.state = state;
   }

   @Override
   public final Object invoke(Object enable) {
      Object result;
      switch (this.caseIndex) {
         case 0 :
            {
            // A null or non-Boolean argument throws at this unboxing, so neither the state nor the
            // preference changes.
            boolean value = ((Boolean)enable).booleanValue();
            this.state.setValue(Boolean.valueOf(value));
            PrefsStore.Companion.getSharedInstance().setEnableDailySummaryNotification(value);
            result = Unit.INSTANCE;
            break;
            }
         default:
            {
            boolean value = ((Boolean)enable).booleanValue();
            // Same order as case 0: the UI state is updated first, then the stored preference.
            this.state.setValue(Boolean.valueOf(value));
            PrefsStore.Companion.getSharedInstance().setEnableSurvivalReminderNotification(value);
            result = Unit.INSTANCE;
         }
      }
      return result;
   }
}
