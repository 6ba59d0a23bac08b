/*
 * Wraps a no-argument callback so it can be used where a Unit-returning Function0 is expected.
 * Invoke runs the wrapped callback once, discards its result and returns Unit.INSTANCE. Every
 * caseIndex, including values above 5 and negatives, ends in that same call.
 */
package com.belsaren.android.footprint.ui.components.settingScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Forwards to the wrapped callback and returns Unit; caseIndex only tells the call sites apart.
public final class UnitCallbackWrapper implements Function0 {
   public final int caseIndex;

   /**
    * Called exactly once per invoke. Any exception it throws passes out of invoke unchanged.
    */
   public final Function0 callback;

   public UnitCallbackWrapper(Function0 callback, int caseIndex) {
      this.caseIndex = caseIndex;
      this.callback = callback;
   }

   @Override
   public final Object invoke() {
      Object result;
      switch (this.caseIndex) {
         case 0 :
            {
            int stability = LanguageSettingsActivity.stability;
            // The wrapped callback's result is thrown away, so a normal return always yields Unit
            // whatever the callback returns.
            this.callback.invoke();
            result = Unit.INSTANCE;
            break;
            }
         case 1 :
            {
            this.callback.invoke();
            result = Unit.INSTANCE;
            break;
            }
         case 2 :
            {
            this.callback.invoke();
            result = Unit.INSTANCE;
            break;
            }
         case 3 :
            {
            this.callback.invoke();
            result = Unit.INSTANCE;
            break;
            }
         case 4 :
            {
            this.callback.invoke();
            result = Unit.INSTANCE;
            break;
            }
         case 5 :
            {
            this.callback.invoke();
            result = Unit.INSTANCE;
            break;
            }
         default:
            {
            // Any caseIndex outside 0 to 5 behaves exactly like the numbered cases.
            this.callback.invoke();
            result = Unit.INSTANCE;
         }
      }
      return result;
   }
}
