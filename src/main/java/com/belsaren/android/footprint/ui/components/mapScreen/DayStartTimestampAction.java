/*
 * Runs one of three no-argument actions that carry a timestamp in seconds. Modes 0 and 1 pass the
 * MapScreenState and the timestamp to the photo and regular viewport-load helpers. Any other mode
 * hands a computed Long to the captured Function1, using the device's default time zone through
 * Calendar.getInstance.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import app.mapscreen.MapScreenState;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DayStartTimestampAction implements Function0 {
    // Modes 0 and 1 hold a MapScreenState; otherwise a Function1 receiving a timestamp
    public final int mode;
    public final Object target;
    public final long $timestamp;

    public DayStartTimestampAction(int i, long j, Object obj) {
        this.mode = i;
        this.target = obj;
        this.$timestamp = j;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return LifetimeTrackProcessor$executePhotoViewportLoad$job$1.invoke$lambda$0((MapScreenState) this.target, this.$timestamp);
            case 1:
                return LifetimeTrackProcessor$executeViewportLoad$job$1.invoke$lambda$0((MapScreenState) this.target, this.$timestamp);
            default: {
                // Start of the day before the given timestamp (or now), in seconds
                Calendar calendar = Calendar.getInstance();
                long timestamp = this.$timestamp;
                // Zero or negative means no timestamp was given, so the current time in whole
                // seconds is used instead. For example, 0 becomes now divided by 1000.
                long seconds = timestamp <= 0L ? System.currentTimeMillis() / 1000 : timestamp;
                long millisPerSecond = 1000;
                calendar.setTimeInMillis(seconds * millisPerSecond);
                // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Zeroing them
                // moves the time to local midnight, so dividing by 1000 below leaves no fraction.
                calendar.set(11, 0);
                calendar.set(12, 0);
                calendar.set(13, 0);
                calendar.set(14, 0);
                // Field 6 is DAY_OF_YEAR. Calendar.add rolls over into month and year, so 00:00 on
                // 1 January becomes 00:00 on 31 December of the year before.
                calendar.add(6, -1);
                Long dayStart = calendar.getTimeInMillis() / millisPerSecond;
                ((Function1) this.target).invoke(dayStart);
                return Unit.INSTANCE;
            }
        }
    }
}
