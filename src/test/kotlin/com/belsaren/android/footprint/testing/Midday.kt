package com.belsaren.android.footprint.testing

import org.junit.rules.TestWatcher
import org.junit.runner.Description
import java.util.Calendar
import java.util.TimeZone

/** A test's "today" never crosses midnight: the default zone is one where it is now about noon, restored after. */
class Midday : TestWatcher() {
    private val saved = TimeZone.getDefault()
    override fun starting(description: Description) = clockReads(12)
    override fun finished(description: Description) = TimeZone.setDefault(saved)
}

/** The default zone becomes one where it is now [hour]:xx. */
fun clockReads(hour: Int) {
    val utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC"))[Calendar.HOUR_OF_DAY]
    val offset = ((hour - utcHour + 24) % 24).let { if (it > 12) it - 24 else it }
    TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
}
