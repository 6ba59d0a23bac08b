/*
 * When not disabled, turns a Unix time in seconds into the next local midnight, also in seconds,
 * and hands it to onDateReady; when disabled it does nothing.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NextDayStartCallback implements Function0 {
   public final boolean isDisabled;
   public final Function1 onDateReady;
   public final long timestampSeconds;

   public NextDayStartCallback(boolean isDisabled, Function1 onDateReady, long timestampSeconds) {
      this.isDisabled = isDisabled;
      this.onDateReady = onDateReady;
      this.timestampSeconds = timestampSeconds;
   }

   public final Object invoke() {
      if (!this.isDisabled) {
         Calendar calendar = Calendar.getInstance();
         long timestamp = this.timestampSeconds;
         long seconds = timestamp;
         // A zero or negative timestamp means now, so 0 yields the next midnight after the current
         // time.
         if (timestamp <= 0L) {
            seconds = System.currentTimeMillis() / 1000L;
         }

         // Midnight at the start of the following day, in seconds
         calendar.setTimeInMillis(seconds * 1000L);
         // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND in the default
         // time zone. Field 6 is DAY_OF_YEAR, and add carries over month and year ends, so 23:59
         // becomes 00:00 of the next day.
         calendar.set(11, 0);
         calendar.set(12, 0);
         calendar.set(13, 0);
         calendar.set(14, 0);
         calendar.add(6, 1);
         this.onDateReady.invoke(calendar.getTimeInMillis() / 1000L);
      }

      return Unit.INSTANCE;
   }
}
