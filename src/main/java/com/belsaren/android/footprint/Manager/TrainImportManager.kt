/*
 * Builds, saves and removes synthetic location points for a train trip. A caller finds stations
 * with getStationSuggestions, which returns WGS-84 coordinates. It then passes the two endpoints
 * and the trip times in epoch seconds to fetchAndProcessRoute, which turns the straight line
 * between them into timed points through buildStepData. confirmImport stores those points in Realm
 * under a fresh import id together with a history row. deleteImportRecord later removes both by
 * that id. Blocking Realm writes run on Dispatchers.IO.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.SuggestionParam
import com.tencent.lbssearch.`object`.result.SuggestionResultObject
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import io.realm.kotlin.Realm
import io.realm.kotlin.ext.query
import java.util.Calendar
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

object TrainImportManager {

    val httpClient = OkHttpClient()

    /** A station picked from the suggestions; lat/lng are WGS-84 (the search answers GCJ-02). */
    data class StationSuggestion(
        val name: String,
        val address: String,
        val lat: Double,
        val lng: Double,
    ) {
        // A new LatLng is built on each access.
        val latLng: LatLng get() = LatLng(lat, lng)
    }

    /**
     * The route of a train trip from start to end (WGS-84): the line between the two stations,
     * resampled by buildStepData into a point every 200 m with times spread from startTime to
     * endTime (epoch seconds).
     */
    suspend fun fetchAndProcessRoute(
        start: LatLng,
        end: LatLng,
        startTime: Long,
        endTime: Long,
    ): Result<List<StepDataRealmModel>> = withContext(Dispatchers.IO) {
        // Any exception from building the points comes back as a failed Result instead of being
        // thrown.
        runCatching {
            // The route is only the two endpoints, so buildStepData sees a single segment.
            val polyline = arrayListOf(start, end)
            buildStepData(polyline, startTime, endTime)
        }
    }

    // Haversine distance in meters
    fun distanceBetween(p1: LatLng, p2: LatLng): Double {
        // The radius is 6378137 m, and the inputs are converted from degrees to radians.
        val r = 6378137.0
        val lat1 = Math.PI * p1.latitude / 180
        val lat2 = Math.PI * p2.latitude / 180
        val lng1 = Math.PI * p1.longitude / 180
        val lng2 = Math.PI * p2.longitude / 180

        // Computes 2r·asin(√hav). Example: two points one degree of latitude apart give about
        // 111,319 m with this radius.
        return 2 * asin(sqrt(sin((lat1 - lat2) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lng1 - lng2) / 2).pow(2))) * r
    }

    fun buildStepData(
        polyline: ArrayList<LatLng>,
        startTime: Long,
        endTime: Long,
    ): List<StepDataRealmModel> {
        if (polyline.size < 2) return emptyList()

        // 1. 先计算原始路径总距离
        val segmentDistances = mutableListOf<Double>()
        var rawTotalDistance = 0.0
        for (i in 0 until polyline.size - 1) {
            val dist = distanceBetween(polyline[i], polyline[i + 1])
            rawTotalDistance += dist
            segmentDistances.add(dist)
        }

        // 2. 以原始路径为基准进行插值，以满足指定的步长
        val totalPoints = polyline.size
        // The spacing depends on the number of input points, not on distance. A two-point route
        // from fetchAndProcessRoute always uses 200 m.
        val interval = if (totalPoints > 6000) 300.0 else 200.0

        val interpolatedPoints = mutableListOf<LatLng>()
        interpolatedPoints.add(polyline.first())

        var distanceAccumulator = 0.0
        var nextStepDistance = interval

        for (i in 0 until polyline.size - 1) {
            val p1 = polyline[i]
            val p2 = polyline[i + 1]
            val segmentDist = segmentDistances[i]

            // 在当前线段内找插值点
            while (distanceAccumulator + segmentDist >= nextStepDistance) {
                val remainingDist = nextStepDistance - distanceAccumulator
                // For a zero-length segment the ratio is 0 to avoid dividing by zero. The loop
                // still ends because nextStepDistance grows on each pass.
                val ratio = if (segmentDist > 0) remainingDist / segmentDist else 0.0

                // The interpolation is linear in degrees, not along the great circle.
                val lat = (p2.latitude - p1.latitude) * ratio + p1.latitude
                val lng = (p2.longitude - p1.longitude) * ratio + p1.longitude
                interpolatedPoints.add(LatLng(lat, lng))

                nextStepDistance += interval
            }
            distanceAccumulator += segmentDist
        }
        interpolatedPoints.add(polyline.last())

        // 3. 根据插值后的点，重新计算时间和实时距离
        val stepDataList = mutableListOf<StepDataRealmModel>()
        val totalTime = endTime - startTime
        var finalCumulativeDistance = 0.0

        for (i in interpolatedPoints.indices) {
            val currentPoint = interpolatedPoints[i]
            val prevPoint = if (i > 0) interpolatedPoints[i - 1] else null
            val segmentDist = if (prevPoint != null) distanceBetween(prevPoint, currentPoint) else 0.0
            finalCumulativeDistance += segmentDist

            // 用原始距离比例来分配时间
            val timeRatio = if (rawTotalDistance > 0) finalCumulativeDistance / rawTotalDistance else 0.0
            val timestamp = startTime + (totalTime * timeRatio).toLong()

            // 确保最后一个点时间就是endTime
            val finalTimestamp = if (i == interpolatedPoints.size - 1) endTime else timestamp

            // The Calendar uses the default time zone, and dataTime is in seconds, hence the
            // conversion to milliseconds.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = finalTimestamp * 1000L
            stepDataList.add(
                StepDataRealmModel().apply {
                    latitude = currentPoint.latitude
                    longitude = currentPoint.longitude
                    dataTime = finalTimestamp
                    // This is the gap from the previous point, and 0 for the first point.
                    distance = segmentDist
                    year = calendar.get(Calendar.YEAR)
                    day = calendar.get(Calendar.DAY_OF_YEAR)
                    dayOfThisyear = calendar[Calendar.DAY_OF_YEAR]
                }
            )
        }

        return stepDataList
    }

    suspend fun getStationSuggestions(
        context: Context,
        keyword: String,
    ) = suspendCancellableCoroutine<List<StationSuggestion>> { cont ->
        if (keyword.isBlank()) {
            // A blank keyword completes at once, without a request.
            cont.resume(emptyList())
        } else {
            TencentSearch(context).suggestion(
                SuggestionParam(keyword, "全国"),
                object : HttpResponseListener<BaseObject> {
                    override fun onSuccess(statusCode: Int, result: BaseObject?) {
                        // A null or non-suggestion result gives an empty list, and a missing title
                        // or address becomes an empty string. gcjToWgs takes and returns the
                        // longitude first.
                        val data = ((result as? SuggestionResultObject)?.data ?: emptyList()).map {
                            val (lng, lat) = CoordinateConverter.gcjToWgs(it.latLng.longitude, it.latLng.latitude)
                            StationSuggestion(it.title ?: "", it.address ?: "", lat, lng)
                        }
                        // If the coroutine was cancelled while the request was running, the result
                        // is dropped instead of resuming a finished continuation.
                        if (cont.isActive) cont.resume(data)
                    }

                    override fun onFailure(statusCode: Int, message: String?, throwable: Throwable?) {
                        // Failures also give an empty list, so callers see the same result as when
                        // nothing was found.
                        if (cont.isActive) cont.resume(emptyList())
                    }
                }
            )
        }
    }

    suspend fun confirmImport(
        startTime: Long,
        endTime: Long,
        realm: Realm?,
        context: Context,
        overwrite: Boolean,
        points: List<StepDataRealmModel>,
        startName: String,
        endName: String,
    ): Unit = withContext(Dispatchers.IO) {
        confirmImportWithPointsWork(
            startTime, endTime, realm, context, overwrite, points, startName, endName
        )
    }

    /**
     * Saves the previewed points under one new import id and a history row for them. dataTime is
     * the points' primary key: with overwrite, the recorded points in startTime..endTime are
     * deleted first; without it, a point whose second is already recorded is skipped.
     */
    private fun confirmImportWithPointsWork(
        startTime: Long,
        endTime: Long,
        realm: Realm?,
        context: Context,
        overwrite: Boolean,
        points: List<StepDataRealmModel>,
        startName: String,
        endName: String,
    ) {
        // Without a realm argument, the shared realm from RealmModelManager is used.
        val db = realm ?: RealmModelManager.getInstance(context).realm
        val importId = UUID.randomUUID().toString()
        // The deletes, point inserts and history row form one transaction, so an exception inside
        // it stores none of them.
        db.writeBlocking {
            if (overwrite) {
                // The range includes both ends and covers any stored point in it, whether recorded
                // or from an earlier import; those imports' history rows are not touched here.
                delete(query<StepDataRealmModel>("dataTime >= $0 AND dataTime <= $1", startTime, endTime).find())
            }
            var saved = 0
            for (p in points) {
                // The query also sees points copied earlier in this transaction, so for a repeated
                // dataTime in points only the first copy is stored.
                if (query<StepDataRealmModel>("dataTime == $0", p.dataTime).first().find() != null) continue
                // A new object is filled so that the stored point carries this import's id.
                copyToRealm(StepDataRealmModel().apply {
                    year = p.year
                    day = p.day
                    dayOfThisyear = p.dayOfThisyear
                    dataTime = p.dataTime
                    latitude = p.latitude
                    longitude = p.longitude
                    distance = p.distance
                    this.importId = importId
                })
                saved++
            }
            copyToRealm(TrainImportHistoryRealmModel().apply {
                this.importId = importId
                startStation = startName
                endStation = endName
                this.startTime = startTime
                this.endTime = endTime
                // Only inserted points are counted. Example: 10 points with 3 seconds already
                // recorded gives 7.
                pointsCount = saved
                // Stored in epoch seconds, like startTime and endTime.
                createTime = System.currentTimeMillis() / 1000
            })
        }
    }

    /** Deletes one import: its points and its history row. */
    private fun deleteImportRecordWork(realm: Realm?, context: Context, baseKey: String) {
        val db = realm ?: RealmModelManager.getInstance(context).realm
        db.writeBlocking {
            // Points and history row go in the same transaction, so either both are removed or
            // neither is.
            delete(query<StepDataRealmModel>("importId == $0", baseKey).find())
            delete(query<TrainImportHistoryRealmModel>("importId == $0", baseKey).find())
        }
    }

    suspend fun deleteImportRecord(
        context: Context,
        realm: Realm?,
        baseKey: String,
    ): Unit = withContext(Dispatchers.IO) {
        // Moves the blocking Realm write off the caller's thread.
        deleteImportRecordWork(realm, context, baseKey)
    }
}
