/*
 * Builds one day's timeline of stays and moves from recorded location points and publishes it to
 * tripEntries. Points for today come from the recorder's daily file; for a past day with no file
 * they come from the track provider's day data. Stays are found two ways, from long time gaps
 * between points and from clusters that stay within 150 m. An opening segment is added before the
 * first stay, and nearby stays are merged. The points between stays are cut into moves, and the
 * last entry is stretched to the day's cutoff. Stays that lie close together are then snapped to
 * one center, the list is published, and child coroutines fill in missing addresses by list index.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn

/**
 * 加载行程条目（Stay / Move）的 suspend 函数
 *
 * 负责行程数据加载、停留点检测、分段、持久化单点融合、地址反查。
 */
suspend fun CoroutineScope.loadTripEntries(
    visible: Boolean,
    isTodaySelected: Boolean,
    selectedDateEpochSec: Long,
    locationDataRecorder: LocationDataRecorder,
    selectedLocalDate: LocalDate,
    tz: TimeZone,
    context: Context,
    tripEntries: MutableState<List<TripEntry>>,
    trackDataProvider: TrackDataProvider,
    dailyRawPoints: MutableState<List<StepDataRealmModel>>
) {
    // When hidden, the entries are cleared and nothing is loaded; dailyRawPoints keeps its old
    // value.
    if (!visible) {
        tripEntries.value = emptyList()
        return
    }
    // The recorder takes milliseconds: today uses the current clock, and a past day turns its
    // epoch seconds into milliseconds.
    val time = if (isTodaySelected) {
        System.currentTimeMillis()
    } else {
        selectedDateEpochSec * 1000
    }

    val raw = locationDataRecorder.getLocationsDaily(time).map { trackDataProvider.locationToStepData(it) }
        // A past day's file has moved into Realm (AppLifecycleObserver migrates it): the day is read from there.
        .ifEmpty { if (isTodaySelected) emptyList() else trackDataProvider.getDayTrackData(selectedLocalDate.year, selectedLocalDate.monthNumber, selectedLocalDate.dayOfMonth) }
    var points = raw
    // dailyRawPoints gets the list in recorder order, before the sort below.
    dailyRawPoints.value = raw
    // The cutoff is in seconds. For a past day it is the last second of that day in tz: a day
    // starting at S gives S + 86399.
    val maxCutoff = if (isTodaySelected) {
        System.currentTimeMillis() / 1000
    } else {
        selectedLocalDate.atStartOfDayIn(tz).epochSeconds + 86400 - 1L
    }
    val entries: List<TripEntry> = if (points.isEmpty()) emptyList() else {
        // The list is sorted only when some point is earlier than the one before it.
        if (points.indices.any { it > 0 && points[it].dataTime < points[it - 1].dataTime }) {
            points = points.sortedBy { it.dataTime }
        }
        val gapStays = mutableListOf<StayPoint>()
        for (i in 1 until points.size) {
            val prev = points[i - 1]
            val curr = points[i]
            // A silence of at least 900 s becomes a stay at the earlier point, spanning the gap:
            // points at 1000 and 2000 give a stay from 1000 to 2000.
            if (curr.dataTime - prev.dataTime >= 900L) {
                gapStays += StayPoint(
                    centerLat = prev.latitude,
                    centerLng = prev.longitude,
                    enterSec = prev.dataTime,
                    leaveSec = curr.dataTime
                )
            }
        }
        val rawStays = mutableListOf<StayPoint>()
        var i = 0
        // Clustering is greedy. Each anchor i grows while points stay within 150 m of the anchor
        // itself, not of the running mean, and it stops at the first point outside.
        while (i < points.size) {
            var sumLat = points[i].latitude
            var sumLng = points[i].longitude
            var speedCount = if (points[i].speed > 1.5) 1 else 0
            var j = i + 1
            while (j < points.size) {
                val dist = haversineMeters(points[i].latitude, points[i].longitude, points[j].latitude, points[j].longitude)
                if (dist > 150.0) break
                if (points[j].speed > 1.5) speedCount++
                sumLat += points[j].latitude
                sumLng += points[j].longitude
                j++
            }
            val lastIdx = j - 1
            val enterS = points[i].dataTime
            val duration = points[lastIdx].dataTime - enterS
            val total = j - i
            // A cluster counts as a stay when it lasts at least 600 s and under 35% of its points
            // are fast. With 10 points, 3 fast gives 0.3 and is kept, while 4 fast gives 0.4 and
            // is rejected.
            if (duration >= 600L
                && speedCount.toDouble() / total < 0.35
            ) {
                rawStays += StayPoint(sumLat / total, sumLng / total, enterS, points[lastIdx].dataTime)
                // An accepted cluster is skipped whole; a rejected one retries from the next point
                // as the anchor.
                i = j
            } else {
                i++
            }
        }
        val gpsGapStays = rawStays
        // Gap stays and cluster stays can overlap in time; the merge pass below joins them.
        val rawMerged = (gapStays + gpsGapStays).sortedBy { it.enterSec }

        val mergedStays = if (points.isEmpty()) {
            rawMerged
        } else {
            val stationary = mutableListOf<StayPoint>()
            // The opening segment starts at the first point whose reported accuracy lies strictly
            // between 0 and 200.
            val firstGoodPoint = points.indexOfFirst { it.hAccuracy > 0 && it.hAccuracy < 200.0 }
            if (firstGoodPoint != -1) {
                val iniPoint = points[firstGoodPoint]
                // With no stays at all, Long.MAX_VALUE makes every point from the first good one
                // part of the window checked below.
                val firstStayEnter = rawMerged.firstOrNull()?.enterSec ?: Long.MAX_VALUE
                if (iniPoint.dataTime < firstStayEnter) {
                    val pointsToCheck = points.subList(firstGoodPoint, points.size)
                        .takeWhile { it.dataTime < firstStayEnter }
                    
                    val fastCount = pointsToCheck.count { it.speed > 0.5 }
                    var maxDistToIni = 0.0
                    pointsToCheck.forEach { 
                        val d = haversineMeters(iniPoint.latitude, iniPoint.longitude, it.latitude, it.longitude)
                        if (d > maxDistToIni) maxDistToIni = d
                    }
                    
                    // The opening counts as moving only with at least 3 points, and then only when
                    // over 30% are faster than 0.5 or one point lies more than 150 m from the
                    // start.
                    val isMoving = pointsToCheck.size >= 3 &&
                            ((fastCount.toDouble() / pointsToCheck.size) > 0.3 ||
                            maxDistToIni > 150.0)

                    val enter = iniPoint.dataTime
                    val leave = if (isMoving) {
                        iniPoint.dataTime
                    } else {
                        firstStayEnter
                    }

                    stationary.add(
                        if (isMoving) {
                            // 如果判定在移动，构造一个已经完成的片段（In == Out）
                            // 作为一个不可延展的内部片段
                            StayPoint(iniPoint.latitude, iniPoint.longitude, enter, leave)
                        } else {
                            // 如果不在移动，片段一直持续到第一个停留点的进入时间
                            StayPoint(iniPoint.latitude, iniPoint.longitude, enter, leave) 
                        }
                    )
                }
            }

            (stationary + rawMerged).sortedBy { it.enterSec }.let { sorted ->
                val result = mutableListOf<StayPoint>()
                // pending is grown one stay at a time. Each merge averages the centers in pairs,
                // so later stays weigh more: a, b, c merge to ((a+b)/2 + c)/2.
                var pending: StayPoint? = null
                for (current in sorted) {
                    if (pending != null) {
                        val distBetween = haversineMeters(pending.centerLat, pending.centerLng, current.centerLat, current.centerLng)
                        // timeBetween is negative when stays overlap, which still passes the 600 s
                        // test if the centers are close.
                        val timeBetween = current.enterSec - pending.leaveSec
                        
                        // 如果下一个片段距离中心 < 150m 且 时间间隔 <= 10分钟，则延展 pending
                        if (timeBetween <= 600L && distBetween < 150.0) {
                            pending = pending.copy(
                                enterSec = minOf(pending.enterSec, current.enterSec),
                                leaveSec = maxOf(pending.leaveSec, current.leaveSec),
                                centerLat = (pending.centerLat + current.centerLat) / 2.0,
                                centerLng = (pending.centerLng + current.centerLng) / 2.0
                            )
                        } else {
                            // 距离太远或间隔太长：结束当前片段，开始新的片段
                            result += pending
                            pending = current
                        }
                    } else {
                        pending = current
                    }
                }
                // 循环结束后，加入最后一个片段
                pending?.let { result.add(it) }
                result
            }
        }
        val mutableList = mutableListOf<TripEntry>()
        // timeCursor is the index of the first point not yet given to a move or a stay.
        var timeCursor = 0

        for (stay in mergedStays) {
            val enterSec = stay.enterSec
            var i = timeCursor
            // Points before this stay's entry time become the moves leading into it, over the
            // half-open range [startIndex, endIndex).
            while (i < points.size && points[i].dataTime < enterSec) i++
            val startIndex = timeCursor
            val endIndex = i
            if (endIndex > startIndex) {
                mutableList += segmentTripMoves(points, startIndex, endIndex)
            }
            mutableList += TripEntry.Stay(stay)
            timeCursor = i
            // Points up to and including the stay's leave time belong to the stay and are skipped.
            while (timeCursor < points.size && points[timeCursor].dataTime <= stay.leaveSec) {
                timeCursor += 1
            }
        }
        // Points after the last stay form the trailing moves.
        if (timeCursor < points.size) {
            mutableList += segmentTripMoves(points, timeCursor, points.size)
        }
        // The end is padded only when the cutoff lies after the last recorded point.
        if (maxCutoff > 0L && mutableList.isNotEmpty() && points.isNotEmpty()
            && maxCutoff > points.last().dataTime
        ) {
            val lastEntry = mutableList.last()
            if (lastEntry is TripEntry.Stay) {
                mutableList[mutableList.lastIndex] = TripEntry.Stay(
                    lastEntry.point.copy(leaveSec = maxCutoff))
            } else if (lastEntry is TripEntry.Move) {
                val fillGap = maxCutoff - lastEntry.endSec
                // A final move followed by at least 600 s of silence before the cutoff gets a
                // closing stay at the move's end position.
                if (fillGap >= 600L) {
                    mutableList += TripEntry.Stay(
                        StayPoint(lastEntry.toLat, lastEntry.toLng, lastEntry.endSec, maxCutoff))
                }
            }
        }
        mutableList
    }
    // ── 持久单点融合：将相距 < 150m 的持久单点坐标对齐同质心 ──
    val resolvedEntries = entries.toMutableList()
    // stayCenters holds only unsnapped centers. A stay within 150 m of one of them takes that
    // center's coordinates. For example, A is kept and B, 100 m away, snaps to A; C, 120 m from B
    // but 200 m from A, becomes a new center.
    val stayCenters = mutableListOf<StayPoint>()
    for (i in resolvedEntries.indices) {
        val entry = resolvedEntries[i] as? TripEntry.Stay ?: continue
        val match = stayCenters.firstOrNull {
            haversineMeters(it.centerLat, it.centerLng, entry.point.centerLat, entry.point.centerLng) < 150.0
        }
        if (match != null) {
            resolvedEntries[i] = TripEntry.Stay(
                entry.point.copy(centerLat = match.centerLat, centerLng = match.centerLng)
            )
        } else {
            stayCenters += entry.point
        }
    }

    // The timeline is published before any address lookup, so lookups update an already visible
    // list.
    tripEntries.value = resolvedEntries

    val amapLocationManager = TencentGeoManager.getInstance(context)

    // 为缺少地址的停留点及首个移动段的起点异步反查地址
    for ((idx, entry) in resolvedEntries.withIndex()) {
        // Each lookup is launched on the receiver scope, so this function returns without waiting.
        // The lookup targets its entry by idx in tripEntries.
        when (entry) {
            is TripEntry.Stay -> {
                if (entry.point.address.isEmpty()) {
                    launch {
                        attachPoiName(
                            amapLocationManager,
                            entry.point.centerLat,
                            entry.point.centerLng,
                            tripEntries,
                            idx
                        )
                    }
                }
            }
            is TripEntry.Move -> {
                // Only a move that opens the list gets a city name for its start point.
                if (idx == 0 && entry.fromAddress.isEmpty()) {
                    launch {
                        attachCityName(
                            amapLocationManager,
                            entry.fromLat,
                            entry.fromLng,
                            tripEntries,
                            idx
                        )
                    }
                }
            }
        }
    }
}
