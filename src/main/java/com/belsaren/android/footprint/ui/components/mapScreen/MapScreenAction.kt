/*
 * Runs one numbered map-screen action against a shared MapScreenState, chosen by the index fixed
 * when the action is built. Most branches set a flag, increment a counter or clear fields. Indices
 * 1 and 2 step the selected time range back or forward by one period of the mode in timeRange.
 * That range is held in lastTapTime (start) and lastFixTime (end) as epoch seconds at the start of
 * a local day in the system default zone. Forward steps never start after today, and their end is
 * capped at the start of today.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlin.math.abs
import kotlin.math.min
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

/**
 * Implements () -> Unit so an instance can be passed wherever a no-argument callback is expected;
 * index is not checked, and any value without its own branch falls to the else case.
 */
class MapScreenAction(val state: MapScreenState, val index: Int) : () -> Unit {
    override fun invoke() {
        when (index) {
            0 -> {
                state.columnIndex.value++
            }

            1 -> {
                // Move the selected range back by one period
                val start = state.lastTapTime.value
                // The end bound is read only by the custom mode; the day, month and year modes
                // derive both new bounds from the start date alone.
                val end = state.lastFixTime.value
                val mode = state.timeRange.value
                // The zone is read on every call, so the stored bounds are start-of-day instants
                // in whatever zone is the default when the action runs.
                val timeZone = TimeZone.currentSystemDefault()
                val date = Instant.fromEpochSeconds(start).toLocalDateTime(timeZone).date
                // The branch depends on the declaration order of the timeRange enum, so reordering
                // its constants changes which period each mode steps by.
                val range = when (mode.ordinal) {
                    0 -> {
                        val day = date.minus(DatePeriod(days = 1))
                        // Day mode stores the same start-of-day instant as both bounds, e.g. a
                        // start on the 5th gives the 4th at 00:00 for each.
                        Pair(
                            day.atStartOfDayIn(timeZone).epochSeconds,
                            day.atStartOfDayIn(timeZone).epochSeconds
                        )
                    }

                    1 -> {
                        // Steps to the first of the previous month; lastDay is that first plus one
                        // month minus one day, so a start in March gives February 1 to the last
                        // day of February, 28 or 29.
                        val firstDay = LocalDate(date.year, date.monthNumber, 1).minus(DatePeriod(months = 1))
                        val lastDay = LocalDate(firstDay.year, firstDay.monthNumber, 1)
                            .plus(DatePeriod(months = 1))
                            .minus(DatePeriod(days = 1))
                        Pair(
                            firstDay.atStartOfDayIn(timeZone).epochSeconds,
                            lastDay.atStartOfDayIn(timeZone).epochSeconds
                        )
                    }

                    2 -> {
                        // A start anywhere in year Y gives January 1 to December 31 of year Y - 1,
                        // both at the start of the day.
                        val firstDay = LocalDate(date.year - 1, 1, 1)
                        val lastDay = LocalDate(date.year - 1, 12, 31)
                        Pair(
                            firstDay.atStartOfDayIn(timeZone).epochSeconds,
                            lastDay.atStartOfDayIn(timeZone).epochSeconds
                        )
                    }

                    3 -> {
                        // Custom range: shift both ends back by the range length in days
                        val startDate = Instant.fromEpochSeconds(start).toLocalDateTime(timeZone).date
                        val endDate = Instant.fromEpochSeconds(end).toLocalDateTime(timeZone).date
                        // The length counts both ends, e.g. start on the 10th and end on the 12th
                        // gives 3 days, so the new range is the 7th to the 9th and meets the old
                        // one without overlap.
                        val days = endDate.toEpochDays() - startDate.toEpochDays() + 1
                        val newStart = startDate.minus(DatePeriod(days = days))
                        val newEnd = endDate.minus(DatePeriod(days = days))
                        Pair(
                            newStart.atStartOfDayIn(timeZone).epochSeconds,
                            newEnd.atStartOfDayIn(timeZone).epochSeconds
                        )
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
                // Both bounds are written as one pair after the new range is fully computed.
                state.lastTapTime.value = range.first
                state.lastFixTime.value = range.second
            }

            2 -> {
                // Move the selected range forward by one period, never past today
                val start = state.lastTapTime.value
                val end = state.lastFixTime.value
                val mode = state.timeRange.value
                val timeZone = TimeZone.currentSystemDefault()
                val date = Instant.fromEpochSeconds(start).toLocalDateTime(timeZone).date
                // today is the start of the current local day, so a period starting today passes
                // the > checks below while one starting tomorrow does not.
                val today = Clock.System.now().toLocalDateTime(timeZone).date
                    .atStartOfDayIn(timeZone).epochSeconds
                val range = when (mode.ordinal) {
                    0 -> {
                        val day = date.plus(DatePeriod(days = 1))
                        // If the next day begins after today, the existing pair is kept and the
                        // state is written back unchanged.
                        if (day.atStartOfDayIn(timeZone).epochSeconds > today) {
                            Pair(start, end)
                        } else {
                            Pair(
                                day.atStartOfDayIn(timeZone).epochSeconds,
                                day.atStartOfDayIn(timeZone).epochSeconds
                            )
                        }
                    }

                    1 -> {
                        // The next month is entered only if its first day is not after today; its
                        // end is then clamped, e.g. on March 10 stepping from February gives March
                        // 1 to March 10 instead of March 31.
                        val firstDay = LocalDate(date.year, date.monthNumber, 1).plus(DatePeriod(months = 1))
                        if (firstDay.atStartOfDayIn(timeZone).epochSeconds > today) {
                            Pair(start, end)
                        } else {
                            val lastDay = LocalDate(firstDay.year, firstDay.monthNumber, 1)
                                .plus(DatePeriod(months = 1))
                                .minus(DatePeriod(days = 1))
                            Pair(
                                firstDay.atStartOfDayIn(timeZone).epochSeconds,
                                min(lastDay.atStartOfDayIn(timeZone).epochSeconds, today)
                            )
                        }
                    }

                    2 -> {
                        // Same rule by year: the following January 1 must not be after today, and
                        // December 31 is capped at today, so the current year ends at today.
                        val firstDay = LocalDate(date.year + 1, 1, 1)
                        if (firstDay.atStartOfDayIn(timeZone).epochSeconds > today) {
                            Pair(start, end)
                        } else {
                            val lastDay = LocalDate(firstDay.year, 12, 31)
                            Pair(
                                firstDay.atStartOfDayIn(timeZone).epochSeconds,
                                min(lastDay.atStartOfDayIn(timeZone).epochSeconds, today)
                            )
                        }
                    }

                    3 -> {
                        // Custom range: shift both ends forward by the range length in days
                        val startDate = Instant.fromEpochSeconds(start).toLocalDateTime(timeZone).date
                        val endDate = Instant.fromEpochSeconds(end).toLocalDateTime(timeZone).date
                        // Keeps the range length, but newEnd is capped at today, so a 3-day range
                        // whose shifted end would pass today comes out shorter.
                        val days = endDate.toEpochDays() - startDate.toEpochDays() + 1
                        val newStart = startDate.plus(DatePeriod(days = days))
                        val newEnd = endDate.plus(DatePeriod(days = days))
                        if (newStart.atStartOfDayIn(timeZone).epochSeconds > today) {
                            Pair(start, end)
                        } else {
                            Pair(
                                newStart.atStartOfDayIn(timeZone).epochSeconds,
                                min(newEnd.atStartOfDayIn(timeZone).epochSeconds, today)
                            )
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
                state.lastTapTime.value = range.first
                state.lastFixTime.value = range.second
            }

            3 -> {
                // Indices 3, 12, 13, 15, 21, 22 and 28 each only clear a single flag; their
                // counterparts 6, 14, 17, 18 and 19 only set one.
                state.selected.value = false
            }

            4 -> {
                state.pageSize.value++
            }

            5 -> {
                state.markerSize.value++
            }

            6 -> {
                state.bottomSheetOpen.value = true
            }

            7 -> {
                // Indices 7 and 8 run the same steps: stop drawing, then advance pageIndex by one.
                state.drawing.value = false
                state.pageIndex.value = state.pageIndex.value + 1
            }

            8 -> {
                state.drawing.value = false
                state.pageIndex.value = state.pageIndex.value + 1
            }

            9 -> {
                state.frameIndex.value++
            }

            10 -> {
                // The mode change runs only when neither pan offset exceeds 1.0 in magnitude; e.g.
                // panX 0.5 and panY -1.2 increment retryCount instead.
                if (!(abs(state.panX.value) > 1.0 || abs(state.panY.value) > 1.0)) {
                    when (state.animationType.value) {
                        TrackUtils.DrawPointAnimationType.FREE_MODE -> {
                            // Only the switch from FREE_MODE starts route loading. In FOLLOW_MODE or
                            // SCALE_MODE the current type is set again and loading is cleared.
                            state.loadingRoute.value = true
                            state.setAnimationType(TrackUtils.DrawPointAnimationType.FOLLOW_MODE)
                        }

                        TrackUtils.DrawPointAnimationType.FOLLOW_MODE -> {
                            state.loadingRoute.value = false
                            state.setAnimationType(TrackUtils.DrawPointAnimationType.FOLLOW_MODE)
                        }

                        TrackUtils.DrawPointAnimationType.SCALE_MODE -> {
                            state.loadingRoute.value = false
                            state.setAnimationType(TrackUtils.DrawPointAnimationType.SCALE_MODE)
                        }
                    }
                } else {
                    state.retryCount.value++
                }
            }

            11 -> {
                // Unlocks first; then, with keepScreenOn set, only clustering is enabled, and
                // otherwise the focus step, route info, step detail, preview and retry flag are
                // all cleared.
                state.setLocked(false)
                if (state.keepScreenOn.value) {
                    state.setClusterEnabled(true)
                } else {
                    state.setFocusStep(null)
                    state.setRouteInfo(null)
                    state.setStepDetail(null)
                    state.previewStep.value = null
                    state.shouldRetry.value = false
                }
            }

            12 -> {
                state.mapReady.value = false
            }

            13 -> {
                state.infoVisible.value = false
            }

            14 -> {
                state.drawing.value = true
            }

            15 -> {
                state.noticeVisible.value = false
            }

            16 -> {
                // Besides clearing online, this branch writes a fixed version string to the shared
                // PrefsStore instance rather than to state.
                state.online.value = false
                // Remember which new-feature notice has been shown
                PrefsStore.sharedInstance.lastShownNewFeatureVersion = "2.0.2"
            }

            17 -> {
                state.autoFollow.value = true
            }

            18 -> {
                state.hasLocation.value = true
            }

            19 -> {
                state.dialogOpen.value = true
            }

            20 -> {
                // Flips uiEnabled, so two calls restore the original value.
                state.uiEnabled.value = !state.uiEnabled.value
            }

            21 -> {
                state.hasLocation.value = false
            }

            22 -> {
                state.autoFollow.value = false
            }

            23 -> {
                state.lineCount.value++
            }

            24 -> {
                // Index 24 and every index without its own branch have the same effect: one more
                // increment of localeRefreshCounter.
                state.localeRefreshCounter.value++
            }

            25 -> {
                // Clears the sensor flag and any recorded error together.
                state.sensorReady.value = false
                state.lastError.value = null
            }

            26 -> {
                // Sets keepScreenOn before enabling clustering, the same flag index 11 reads to
                // decide between enabling clustering and clearing the route fields.
                state.setKeepScreenOn(true)
                state.setClusterEnabled(true)
            }

            27 -> {
                // Resets the drawing-related state: lists become empty, numeric values return to
                // zero and activeRoute becomes null.
                state.buffering.value = false
                state.overlays.value = emptyList()
                state.legend.value = emptyList()
                state.dragDistance.value = 0.0
                state.speedFactor.value = 0.0
                state.smoothing.value = 0.0
                state.gridSize.value = 0
                state.activeRoute.value = null
            }

            28 -> {
                state.dialogOpen.value = false
            }

            else -> {
                // Any index outside 0 to 28, including negative ones, lands here.
                state.localeRefreshCounter.value++
            }
        }
    }
}
