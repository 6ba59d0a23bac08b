/*
 * No-argument function with two jobs chosen by d. Kind 0 forwards four captured values to
 * SpatialDialogKt.a. Any other kind computes the day numbers a date picker can offer for the year
 * and month held in two MutableIntState values. That range is bounded below by a first date and
 * above by a last date; each is a w4.v_2 whose d field supplies year, month and day.
 */
package androidx.xr.compose.spatial;

import androidx.compose.runtime.IntState;
import androidx.compose.runtime.MutableIntState;
import androidx.xr.compose.platform.DialogManager;
import androidx.xr.runtime.Session;

import com.belsaren.android.footprint.ui.components.wheel.BottomSheetDatePickerKt;

import i4.A_2;

import kotlin.jvm.functions.Function0;

public final class m implements Function0 {
    public final int d;
    public final Object e;
    public final Object f;
    public final Object g;
    public final Object h;

    public m(Object host, Object dialogManager, Object properties, Object session, int kind) {
        this.d = kind;
        this.e = host;
        this.f = dialogManager;
        this.g = properties;
        this.h = session;
    }

    @Override
    public final Object invoke() {
        switch (this.d) {
            case 0:
                return SpatialDialogKt.a(
                        (A_2) this.e,
                        (DialogManager) this.f,
                        (SpatialDialogProperties) this.g,
                        (Session) this.h);
            default: {
                // Days selectable in the chosen month, clipped to the first and last allowed dates.
                IntState year = (MutableIntState) this.g;
                int selectedYear = year.getIntValue();
                IntState month = (MutableIntState) this.h;
                // Serves as the upper bound whenever the selected month is not the month of the
                // last date.
                int daysInMonth = BottomSheetDatePickerKt.daysInMonth(selectedYear, month.getIntValue());
                w4.v_2 firstDate = (w4.v_2) this.e;
                // The start day is the first date's day only when both year and month match;
                // otherwise it is 1. Example: a first date on day 15 of month 3 gives 15 with that
                // year and month 3 selected, but 1 for month 4.
                int firstDay = year.getIntValue() == firstDate.d.getYear()
                        && month.getIntValue() == firstDate.d.getMonthValue()
                        ? firstDate.d.getDayOfMonth() : 1;
                w4.v_2 lastDate = (w4.v_2) this.f;
                // The end is capped by Math.min against daysInMonth, so a last-date day past the
                // month's length is clipped. Example: day 31 against a 30-day month gives 30; an
                // unmatched month gives daysInMonth.
                int lastDay = year.getIntValue() == lastDate.d.getYear()
                        && month.getIntValue() == lastDate.d.getMonthValue()
                        ? Math.min(lastDate.d.getDayOfMonth(), daysInMonth) : daysInMonth;
                return A2.y_2.s0(new T2.i(firstDay, lastDay, 1));
            }
        }
    }
}
