/*
 * Shows a date-picker popup for the map screen. DatePickerPopup owns all the state: the year list,
 * the selected year, the visible (month, day) list and a per-day count map. Two effects fill that
 * state, one once per showing and one whenever the selected year changes. PopOutDatePickerContent
 * only reads the state and lays it out as a fixed-size blurred card with a year column and a day
 * column. A picked day goes back through onDateSelected as epoch milliseconds for local midnight
 * in the captured time zone.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.clipRounded
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.plus
import kotlinx.datetime.todayIn
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import kotlinx.datetime.LocalDate


/**
 * Owns no state of its own; every mutable holder is created and remembered by DatePickerPopup, so
 * this object can be rebuilt on each recomposition without losing the selection. It implements the
 * composable function type, so callers construct it and then invoke it with ().
 */
private class PopOutDatePickerContent(
    private val popupWidth: Dp,
    private val popupHeight: Dp,
    private val hazeState: HazeState?,
    private val initialDate: LocalDate,
    private val today: LocalDate,
    private val realmManager: RealmModelManager,
    private val locationDataRecorder: LocationDataRecorder,
    private val tz: TimeZone,
    private val onDateSelected: (epochMs: Long) -> Unit,
    private val onDismiss: () -> Unit,
    private val years: MutableState<List<Int>>,
    private val selectedYear: MutableIntState,
    private val daysInYear: MutableState<List<Pair<Int, Int>>>,
    private val dayCounts: SnapshotStateMap<Pair<Int, Int>, Int>
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Blurred translucent backdrop when a haze source is available, otherwise a solid dark fill
        val backgroundModifier = if (hazeState != null) {
            // The blur samples whatever the given HazeState source records, with a 30.dp radius
            // and a 60% black tint, so the text stays readable over bright map tiles.
            Modifier.hazeEffect(
                hazeState,
                HazeStyle(
                    Color.Transparent,
                    HazeTint(Color.Black.copy(alpha = 0.60f)),
                    30.dp
                )
            )
        } else {
            Modifier.background(Color(0xFF1C1C1E))
        }

        // The card size must match the popupHeight that DatePickerPopup uses to compute the
        // vertical offset, or the card will no longer sit just above the anchor.
        Box(
            modifier = Modifier.Companion
                .width(popupWidth)
                .height(popupHeight)
                .clipRounded(18f)
                .then(backgroundModifier),
            contentAlignment = Alignment.Companion.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Box(
                    modifier = Modifier.Companion
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 10.dp),
                    contentAlignment = Alignment.Companion.Center
                ) {
                    Text(
                        text = stringResource(R.string.date_picker_title),
                        color = Color.White.copy(alpha = 0.95f),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Companion.SemiBold,
                        letterSpacing = 0.8.sp
                    )
                }
                HorizontalDivider(
                    Modifier.Companion.fillMaxWidth(),
                    thickness = 0.4.dp,
                    color = Color.White.copy(alpha = 0.08f)
                )
                // The weights split the width left after the 0.4.dp divider. With the 260.dp popup
                // that is about 98.6.dp for years and 161.dp for days.
                Row(
                    modifier = Modifier.Companion.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Left column: years
                    val yearLazyStateLocal = rememberLazyListState()
                    LazyColumn(
                        modifier = Modifier.Companion
                            .weight(0.38f)
                            .fillMaxHeight(),
                        state = yearLazyStateLocal,
                        contentPadding = PaddingValues(vertical = 6.dp)
                    ) {
                        // selectedYear is the same state object DatePickerPopup keys its day-list
                        // effect on, so any change to its value there rebuilds daysInYear.
                        items(years.value.size) { index ->
                            PopOutDatePickerItem(index, years.value, selectedYear)
                        }
                    }

                    // Thin vertical divider between year and day columns
                    Box(
                        modifier = Modifier.Companion
                            .fillMaxHeight()
                            .width(0.4.dp)
                            .background(Color.White.copy(alpha = 0.08f))
                    )

                    // Right column: days of the selected year
                    val monthLazyStateLocal = rememberLazyListState()
                    LazyColumn(
                        modifier = Modifier.Companion
                            .weight(0.62f)
                            .fillMaxHeight(),
                        state = monthLazyStateLocal,
                        contentPadding = PaddingValues(vertical = 6.dp)
                    ) {
                        // The list is read once into a local, so every item in this layout pass
                        // indexes the same snapshot even if the effect replaces daysInYear
                        // meanwhile.
                        val days = daysInYear.value
                        // DatePickerItemContent returns a function that is applied to this item
                        // scope and the index. The callback turns a LocalDate into start-of-day
                        // milliseconds in tz, so 2024-03-05 becomes the instant of 00:00 local
                        // time on that date.
                        items(days.size) { index ->
                            DatePickerItemContent(
                                days,
                                initialDate,
                                today,
                                realmManager,
                                locationDataRecorder,
                                dayCounts,
                                tz,
                                { date -> onDateSelected(date.atStartOfDayIn(tz).toEpochMilliseconds()) },
                                onDismiss,
                                selectedYear
                            )(this, index)
                        }
                    }
                }
            }

        }
    }
}

/**
 * 日期选择弹窗：左列为有数据以来的年份，右列为所选年份的日期（截至今天，含每天的点数）。
 * 选中的日期以当天零点的毫秒数交给 onDateSelected。
 */
@Composable
internal fun DatePickerPopup(
    visible: Boolean,
    selectedDate: LocalDate,
    anchorRect: androidx.compose.ui.geometry.Rect,
    onDateSelected: (Long) -> Unit,
    onDismiss: () -> Unit,
    hazeState: HazeState?
) {
    // While hidden nothing is remembered. Each time the popup reappears, all remember blocks and
    // effects run again, and selectedYear restarts at selectedDate.year.
    if (!visible) return
    val context = androidx.compose.ui.platform.LocalContext.current
    // tz and today are captured once per showing, so a popup left open across midnight keeps the
    // old today.
    val tz = remember { TimeZone.currentSystemDefault() }
    val today = remember { kotlinx.datetime.Clock.System.todayIn(tz) }
    val realmManager = remember { RealmModelManager.getInstance(context) }
    val locationDataRecorder = remember { LocationDataRecorder.getInstance(context) }
    // Starts with just the current year so the year column is not empty before the first effect
    // finishes.
    val years = remember { mutableStateOf(listOf(today.year)) }
    val selectedYear = remember { mutableIntStateOf(selectedDate.year) }
    val daysInYear = remember { mutableStateOf<List<Pair<Int, Int>>>(emptyList()) }
    val dayCounts = remember { mutableStateMapOf<Pair<Int, Int>, Int>() }
    LaunchedEffect(Unit) {
        // 年份从第一条数据所在年份到今年，新的在前
        val firstYear = realmManager.getFirstDataDay()?.year ?: today.year
        // minOf keeps the range from being empty if the first data day is later than today. A
        // first year of 2021 with today in 2024 gives [2024, 2023, 2022, 2021].
        years.value = (minOf(firstYear, today.year)..today.year).toList().reversed()
    }
    // Keyed on the int value, so picking another year cancels any running rebuild and starts a new
    // one.
    LaunchedEffect(selectedYear.intValue) {
        val year = selectedYear.intValue
        val days = ArrayList<Pair<Int, Int>>()
        var d = LocalDate(year, 1, 1)
        // The loop stops at the year's end or at today, whichever comes first. A past year yields
        // 365 or 366 entries; the current year stops at today, so March 3 in a non-leap year gives
        // 31 + 28 + 3 = 62 entries. A year after today yields none.
        while (d.year == year && d <= today) {
            days.add(Pair(d.monthNumber, d.dayOfMonth))
            d = d.plus(1, kotlinx.datetime.DateTimeUnit.DAY)
        }
        // Count keys are (month, day) with no year, so counts left from the previously selected
        // year would show against the same dates of the new one.
        dayCounts.clear()
        // Reversed so the newest day appears at the top of the column.
        daysInYear.value = days.reversed()
    }
    val popupWidth = 260.dp
    val popupHeight = 320.dp
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Places the popup's top edge one popup height above the anchor's top, clamped at 0. With a
    // 2.75 density, 320.dp is 880px, so an anchor top of 900px gives 20. An anchor top of 500px
    // clamps to 0, and the popup then overlaps the anchor.
    val offsetY = with(density) { (anchorRect.top - popupHeight.toPx()).toInt().coerceAtLeast(0) }
    androidx.compose.ui.window.Popup(
        offset = androidx.compose.ui.unit.IntOffset(anchorRect.left.toInt(), offsetY),
        onDismissRequest = onDismiss
    ) {
        // A new content object is built on every recomposition of the popup and invoked at once;
        // all the state it renders lives in the remembered holders passed here.
        PopOutDatePickerContent(
            popupWidth, popupHeight, hazeState, selectedDate, today, realmManager, locationDataRecorder,
            tz, onDateSelected, onDismiss, years, selectedYear, daysInYear, dayCounts
        )()
    }
}
