/*
 * Turns timed location samples into trip summaries and map geometry. segmentTripMoves cuts an
 * index range of samples wherever consecutive samples are more than 1800 seconds apart. It hands
 * each run of at least three samples to createTripMove, which sums distance, speeds, gaps and
 * altitude, then picks a transport mode. haversineMeters underlies every distance, and pathLength
 * and splitByDistance apply it to TrackPoint lists. dateRangeForMode maps a timestamp and a
 * MapLayerModel to a pair of epoch seconds in the system time zone.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Requires from < toExcl inside steps, because steps[from] and steps[toExcl - 1] are read without
 * a check; dataTime differences are treated as seconds throughout.
 */
internal fun createTripMove(
    steps: List<StepDataRealmModel>,
    from: Int,
    toExcl: Int
): TripEntry.Move {
    val startSample = steps[from]
    val endSample = steps[toExcl - 1]
    var totalDistM = 0.0
    var maxSpeedMps = 0.0
    // Starts at -1000 so that any sample altitude above that value replaces it.
    var maxAltitudeM = -1000.0
    var sentinelCount = 0

    for (i in from until toExcl) {
        val speed = steps[i].speed
        if (speed > maxSpeedMps) maxSpeedMps = speed
        val altitude = steps[i].altitude
        if (altitude > maxAltitudeM) maxAltitudeM = altitude
        // Counts samples whose altitude and heading are both exactly zero; their share of all
        // samples becomes badAccRatio.
        if (steps[i].altitude == 0.0 && steps[i].heading == 0.0) sentinelCount++
    }

    var maxGapSec = 0L
    for (i in (from + 1) until toExcl) {
        val prev = steps[i - 1]
        val curr = steps[i]
        val segDist = haversineMeters(prev.latitude, prev.longitude, curr.latitude, curr.longitude)
        // Hops of 10 km or more are left out of both distance and segment speed, but their time
        // gap still counts toward maxGapSec below.
        if (segDist < 10000.0) {
            totalDistM += segDist
            val dtSec = curr.dataTime - prev.dataTime
            val prevGood =
                prev.hAccuracy > 0 && prev.hAccuracy < 50.0
            val currGood =
                curr.hAccuracy > 0 && curr.hAccuracy < 50.0
            if (dtSec > 0) {
                val speed = segDist / dtSec
                // 分级信任分段速度：精度与时间间隔满足要求的分段速度才参与最大速度统计。
                // 两端精度均有效且 <50m 时间隔 ≥5s 即采信（上限 120 m/s）；否则需间隔 ≥30s（上限 35 m/s）。
                val qualifiedGood = prevGood && currGood && dtSec >= 5
                // Example: a 600 m hop over 10 s with both accuracies at 20 m gives 60 m/s, which
                // is under the 120 cap and so becomes a max-speed candidate. The same hop with one
                // accuracy at 0 or 80 m is ignored, because 10 s is under 30 s.
                val qualifiedBad = !(prevGood && currGood) && dtSec >= 30
                if (qualifiedGood || qualifiedBad) {
                    val cap = if (qualifiedGood) {
                        120.0
                    } else {
                        35.0
                    }
                    val cleanSpeed = minOf(speed, cap)
                    if (cleanSpeed > maxSpeedMps) maxSpeedMps = cleanSpeed
                }
            }
        }
        val segGap = curr.dataTime - prev.dataTime
        if (segGap > maxGapSec) maxGapSec = segGap
    }
    val stepCount = toExcl - from
    val durationSec = endSample.dataTime - startSample.dataTime
    val avgSpeedKmh =
        if (durationSec > 0) (totalDistM / 1000.0) / (durationSec / 3600.0) else 0.0
    val maxSpeedKmh = maxSpeedMps * 3.6
    val displacementM = haversineMeters(
        startSample.latitude, startSample.longitude,
        endSample.latitude, endSample.longitude
    )
    val badAccRatio =
        if (stepCount > 0) sentinelCount.toDouble() / stepCount.toDouble() else 0.0

    val m = TripEntry.Move(
        startSec = startSample.dataTime,
        endSec = endSample.dataTime,
        distanceM = totalDistM,
        fromLat = startSample.latitude,
        fromLng = startSample.longitude,
        toLat = endSample.latitude,
        toLng = endSample.longitude,
        pointCount = stepCount,
        avgSpeedKmh = avgSpeedKmh,
        maxSpeedKmh = maxSpeedKmh,
        maxGapSec = maxGapSec,
        displacementM = displacementM,
        badAccRatio = badAccRatio,
        maxAltitudeM = maxAltitudeM
    )

    // If any sample carries a transportWay that is a valid TransportMode index, the first such
    // value wins and the speed heuristics are skipped.
    val tcTransport = (from until toExcl).map { steps[it].transportWay }.firstOrNull { it >= 0 && it < TransportMode.entries.size }
    if (tcTransport != null) {
        m.transportMode = TransportMode.entries[tcTransport]
    } else {
        var highCnt = 0
        for (i in from until toExcl) {
            // 速度 ≥1.67 m/s（约 6.0 km/h）的样本计为高速帧。
            if (steps[i].speed >= 1.67) highCnt++
        }
        val highRatio =
            if (stepCount > 0) highCnt.toDouble() / stepCount.toDouble() else 0.0
        // Otherwise the mode is inferred from the summary values plus the share of samples at or
        // above 1.67 m/s.
        m.transportMode = TransportMode.Companion.classify(
            avgSpeedKmh = m.avgSpeedKmh,
            maxSpeedKmh = m.maxSpeedKmh,
            pointCount = m.pointCount,
            maxGapSec = m.maxGapSec,
            durationSec = m.durationSec,
            displacementM = m.displacementM,
            badAccRatio = m.badAccRatio,
            maxAltitudeM = m.maxAltitudeM,
            highSpeedRatio = highRatio
        )
    }
    return m
}

internal fun pathLength(points: List<TrackPoint>): Float {
    if (points.size < 2) return 0f
    var total = 0.0
    for (i in 1 until points.size) {
        val a = points[i - 1]
        val b = points[i]
        val segDist = haversineMeters(a.latitude, a.longitude, b.latitude, b.longitude)
        // Hops over 10 km are dropped as jumps; unlike createTripMove, a hop of exactly 10 km is
        // still counted here.
        if (segDist <= 10000.0) total += segDist
    }
    return total.toFloat()
}

internal fun haversineMeters(
    latA: Double,
    lonA: Double,
    latB: Double,
    lonB: Double
): Double {
    // Mean Earth radius in meters, so one degree of latitude comes out at about 111 195 m.
    val r = 6371000.0
    val dLat = Math.toRadians(latB - latA)
    val dLon = Math.toRadians(lonB - lonA)
    val lat1 = Math.toRadians(latA)
    val lat2 = Math.toRadians(latB)
    val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(lat1) * cos(lat2) * sin(dLon / 2) * sin(dLon / 2)
    val c = 2 * atan2(sqrt(a), sqrt(1 - a))
    return r * c
}

internal fun segmentTripMoves(
    steps: List<StepDataRealmModel>,
    from: Int,
    toExcl: Int
): List<TripEntry.Move> {
    val count = toExcl - from
    // Fewer than three samples cannot form a move; the same three-sample minimum applies to every
    // piece cut below.
    if (count < 3) return emptyList()

    val result = mutableListOf<TripEntry.Move>()
    var start = from

    for (i in (from + 1) until toExcl) {
        val prev = steps[i - 1]
        val curr = steps[i]
        val gapSec = curr.dataTime - prev.dataTime
        if (gapSec > 1800) { // 间隔超过 30min 视为新分段
            if (i - start >= 3) {
                val m = createTripMove(steps, start, i)
                // Pieces whose summed distance is under 20 m are discarded.
                if (m.distanceM >= 20.0) result.add(m)
            }
            // The sample after the gap always starts the next piece, even when the piece just
            // closed was too short to keep.
            start = i
        }
    }

    // Closes the trailing piece, which the loop itself never emits.
    if (toExcl - start >= 3) {
        val m = createTripMove(steps, start, toExcl)
        if (m.distanceM >= 20.0) result.add(m)
    }

    return result
}

internal fun dateRangeForMode(
    timestampSec: Long,
    newMode: MapLayerModel
): Pair<Long, Long> {
    // Dates come from the device's current zone, so the same timestamp can fall on different days
    // under different zones.
    val zoneId = TimeZone.currentSystemDefault()
    val selectedDate = Instant.fromEpochSeconds(timestampSec).toLocalDateTime(zoneId).date
    val today = Clock.System.now().toLocalDateTime(zoneId).date
    // Holds the epoch second at which today starts; it caps the upper bound of the MONTH, YEAR and
    // CUSTOM ranges.
    val todayEnd = today.atStartOfDayIn(zoneId).epochSeconds

    return when (newMode) {
        MapLayerModel.DAY -> {
            val dayStart = selectedDate.atStartOfDayIn(zoneId).epochSeconds
            val dayEnd = selectedDate.atStartOfDayIn(zoneId).epochSeconds
            Pair(dayStart, dayEnd)
        }
        MapLayerModel.MONTH -> {
            val monthStart = selectedDate.let { LocalDate(it.year, it.monthNumber, 1) }
            val nextMonthStart = monthStart.plus(DatePeriod(months = 1))
            // Both bounds are start-of-day instants: the second value is midnight at the start of
            // the month's last day, or of today if that is earlier.
            val monthEndDate = nextMonthStart.minus(DatePeriod(days = 1))
            Pair(
                monthStart.atStartOfDayIn(zoneId).epochSeconds,
                minOf(monthEndDate.atStartOfDayIn(zoneId).epochSeconds, todayEnd)
            )
        }
        MapLayerModel.YEAR -> {
            val yearStart = LocalDate(selectedDate.year, 1, 1)
            val yearEnd = LocalDate(selectedDate.year, 12, 31)
            Pair(
                yearStart.atStartOfDayIn(zoneId).epochSeconds,
                minOf(yearEnd.atStartOfDayIn(zoneId).epochSeconds, todayEnd)
            )
        }
        MapLayerModel.CUSTOM -> {
            // Runs from the start of the selected day to the start of today.
            Pair(selectedDate.atStartOfDayIn(zoneId).epochSeconds, todayEnd)
        }
    }
}

internal fun splitByDistance(points: List<TrackPoint>, maxDistM: Double): List<List<TrackPoint>> {
    // An empty list gives no segments; a single point gives one segment holding just that point.
    if (points.size <= 1) return if (points.isEmpty()) emptyList() else listOf(points)
    val segs = mutableListOf<List<TrackPoint>>()
    var buf = mutableListOf(points.first())
    for (i in 1 until points.size) {
        val a = points[i - 1]; val b = points[i]
        if (haversineMeters(a.latitude, a.longitude, b.latitude, b.longitude) <= maxDistM) {
            buf += b
        } else {
            if (buf.isNotEmpty()) segs += buf.toList()
            buf = mutableListOf(b)
        }
    }
    if (buf.isNotEmpty()) segs += buf.toList()
    return segs
}
