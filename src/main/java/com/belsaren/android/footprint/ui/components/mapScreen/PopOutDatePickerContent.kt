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
import dev.chrisbanes.haze.a
import t2.n
import t2.o
import t2.q
import w4.B
import w4.v
import z2.l

/**
 * Composable content object. The lists, selected year and counts map are snapshot state held by
 * the caller, so reading them in invoke makes the columns recompose when the caller replaces them.
 */
private class PopOutDatePickerContent(
    private val popupWidth: Dp,
    private val popupHeight: Dp,
    private val hazeState: n?,
    private val initialDate: v,
    private val today: v,
    private val realmManager: RealmModelManager,
    private val locationDataRecorder: LocationDataRecorder,
    private val tz: B,
    private val onDateSelected: (epochMs: Long) -> Unit,
    private val onDismiss: () -> Unit,
    private val years: MutableState<List<Int>>,
    private val selectedYear: MutableIntState,
    private val daysInYear: MutableState<List<l>>,
    private val dayCounts: SnapshotStateMap<l, Int>
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // Blurred translucent backdrop when a haze source is available, otherwise a solid dark fill
        val backgroundModifier = if (hazeState != null) {
            a.a(
                Modifier,
                hazeState,
                o(
                    Color.Transparent,
                    q(Color.Black.copy(alpha = 0.60f)),
                    30.dp
                )
            )
        } else {
            // The alpha byte is FF, so without a haze source the popup is fully opaque and nothing
            // behind it shows through.
            Modifier.background(Color(0xFF1C1C1E))
        }

        // The rounded clip comes before the backdrop, so the blur or fill is drawn inside the
        // 18-radius corners; applying the backdrop first would leave square corners.
        Box(
            modifier = Modifier.Companion
                .width(popupWidth)
                .height(popupHeight)
                .clipRounded(18)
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
                // fillMaxSize takes only the height left under the title and divider inside the
                // fixed popupHeight, so both lists scroll instead of growing the popup.
                Row(
                    modifier = Modifier.Companion.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Left column: years
                    val yearLazyStateLocal = rememberLazyListState()
                    // The weights sum to 1.0 and split the row width left after the 0.4dp divider.
                    // For a 300dp popup, 299.6dp gives about 113.8dp here and 185.8dp for days.
                    LazyColumn(
                        modifier = Modifier.Companion
                            .weight(0.38f)
                            .fillMaxHeight(),
                        state = yearLazyStateLocal,
                        contentPadding = PaddingValues(vertical = 6.dp)
                    ) {
                        // An empty year list leaves this column blank with only its 6dp padding.
                        items(years.value) { year ->
                            YearItem(year, selectedYear)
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
                        // The value is read when the list content is built, so assigning a new
                        // list to daysInYear rebuilds the day rows.
                        val days = daysInYear.value
                        // No key is given, so rows are tracked by position and an index keeps its
                        // slot when the day list changes.
                        items(days) { day ->
                            DayItem(
                                day,
                                initialDate,
                                today,
                                realmManager,
                                locationDataRecorder,
                                dayCounts,
                                tz,
                                onDateSelected,
                                onDismiss,
                                selectedYear
                            )
                        }
                    }
                }
            }

        }
    }
}
