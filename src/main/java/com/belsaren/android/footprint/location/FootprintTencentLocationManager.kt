/*
 * Wraps the Tencent location SDK as a process-wide singleton that chooses an update interval from
 * the running mode, movement, stay-point, favorite-place and night state, and registers again
 * whenever that state changes. Each successful fix first meets a 5 m duplicate filter. It can then
 * pass through a motion detector (only while not moving in running modes 0 and 2), a
 * favorite-place check, accuracy scoring, the locationCallback and a stay-point detector. Any of
 * these stages can flip a flag and call restartIfActive, which runs startLocationUpdates again
 * with the new interval. Failed fixes at night outside running mode 1 count toward a 15-minute
 * backoff. Updates are delivered on the main looper, so the listener methods and the flags they
 * change run on the main thread.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import com.belsaren.android.footprint.Manager.FavoritePlaceManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.model.FavoritePlace
import com.belsaren.android.footprint.prefs.AppPrefs
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.map.geolocation.TencentLocationUtils
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context.
 */
class FootprintTencentLocationManager private constructor(val context: Context) : TencentLocationListener {

    /**
     * Resolved on first use, so constructing the singleton does not touch the SDK.
     */
    private val locationManager by lazy { TencentLocationManager.getInstance(context) }
    val logger by lazy { LocalLogManager.getInstance(context) }

    // 状态管理
    private val locatingState = MutableStateFlow(false)

    /**
     * Accuracy score (0 to 100), confidence and raw accuracy of the latest fix that reached
     * scoring, all written in onLocationChanged.
     */
    private val accuracyLevelState = MutableStateFlow(0)
    private val confidenceState = MutableStateFlow(0)
    private val accuracyState = MutableStateFlow(0f)
    /**
     * True while a request is registered. getAndSet in start and stop makes each register or
     * unregister transition happen once per change, and restartIfActive reads it to decide whether
     * to register again.
     */
    private val isRequesting = AtomicBoolean(false)
    /**
     * Set by the motion detector and cleared when a stay point is confirmed. While it is false in
     * running modes 0 and 2, the detector runs and the slow stationary interval is used.
     */
    @JvmField
    var isMoving = false
    /**
     * Holds the motion detector's four-point window (points) and its count of consecutive fast,
     * accurate fixes (index).
     */
    @JvmField
    val movementFilter = MovementDetectionState()

    /**
     * Keeps up to 30 recent callback locations for stay detection, plus its own inStay flag.
     */
    private val stayDetector = StayPointState()
    /**
     * True once a stay point is confirmed; it selects the stationary interval until motion is
     * detected again.
     */
    private var inStayPoint = false

    /**
     * Recomputed from isNightTime only in the stationary and high-power branches of
     * startLocationUpdates, so between restarts it reflects the time of the last such
     * registration.
     */
    private var inNightMode = false
    /**
     * Entered after two consecutive errors at night outside running mode 1, and left on the first
     * successful fix.
     */
    private var inBackoff = false
    /**
     * Counts consecutive errors only while the night and mode conditions hold; any successful fix
     * resets it to zero.
     */
    private var errorCount = 0
    /**
     * Five minutes: the delay used when reposting pendingRunnable.
     */
    private val callbackDelayMs = 5 * 60 * 1000L

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Scheduled on mainHandler. Each kept fix in modes 0 and 2 reposts it, and stopLocationUpdates
     * cancels it.
     */
    private val pendingRunnable = LocationTimeoutRunnable(this, 1)

    /**
     * Records whether startLocationUpdates last chose a stationary interval or a moving one.
     */
    private var stationaryMode = true
    /**
     * Favorite-place hysteresis. Entry is immediate, while leaving needs four outside fixes in a
     * row or two fast, accurate ones. favoriteEntryCount limits how many in-place fixes reach the
     * callback.
     */
    private var inFavoritePlace = false
    private var favoriteEntryCount = 0
    private var favoriteLeaveCount = 0
    private var highSpeedCount = 0

    /**
     * Overrides both backoff and the running mode with a 1 s interval; it changes only through
     * setHighPowerMode.
     */
    private var highPowerMode = false
    /**
     * Receives each forwarded fix after conversion to a platform Location.
     */
    var locationCallback: ProviderLabelCallback? = null


    /**
     * Copies the SDK's cached last fix into a platform Location without starting a request, and
     * returns null when the SDK has none.
     */
    fun getLastKnownLocation2(): Location? {
        val loc = locationManager.lastKnownLocation ?: return null

        return Location(loc.provider).apply {
            latitude = loc.latitude
            longitude = loc.longitude
            accuracy = loc.accuracy
            time = loc.time
            speed = loc.speed
            bearing = loc.bearing
            altitude = loc.altitude
        }
    }

    /**
     * Builds a request from the current state and registers this listener on the main looper.
     * Precedence is highPowerMode, then backoff (which needs inNightMode from an earlier
     * registration and a running mode other than 1), then the running mode. Intervals: mode 2 is
     * 300 s at night or 180 s by day when stationary and 4 s when moving; mode 1 is 40 s at night
     * or 1 s by day; any other mode is 300 s or 40 s when stationary and 2 s when moving. Example:
     * mode 0, not moving, at 23:00 with a 22 to 6 night window gives 300 s.
     */
    fun startLocationUpdates() {
        // When a request is already registered, the old registration is removed first so the new
        // request replaces it instead of adding a second one. The log line is written only on a
        // fresh start.
        if (isRequesting.getAndSet(true)) locationManager.removeUpdates(this) else logger.writeLogAsync("系统定位: Starting location updates")
        val request = TencentLocationRequest.create()
        val runningModel = AppPrefs.sharedInstance.runningModel

        request.extras.putBoolean("allowBLE", true)
        request.isAllowGPS = true

        if (highPowerMode) {
            request.requestLevel = 0
            request.extras.putInt("locMode", 10)
            request.isAllowDirection = true
            request.interval = 1000L
            logger.writeLogAsync("系统定位: Running Mode Active (1s interval)")
        } else if (inBackoff && inNightMode && AppPrefs.sharedInstance.runningModel != 1) {
            // Backoff: 15 minutes
            val interval = 15 * 60 * 1000L
            request.interval = interval
            request.extras.putInt("locMode", 11)
            logger.writeLogAsync("系统定位: Backoff Mode Active (15min interval)")
        } else {
            when (runningModel) {
                2 -> {
                    // POWER_SAVING
                    request.requestLevel = 0
                    request.isAllowDirection = false
                    // Any one of favorite place, stay point or not moving selects the slow
                    // interval; only a moving fix outside both gets the fast one.
                    if (inFavoritePlace || inStayPoint || !isMoving) {
                        stationaryMode = true
                        inNightMode = isNightTime()
                        val timeFactor = if (inNightMode) 5 * 60 * 1000L else 180 * 1000L
                        request.interval = timeFactor
                        logger.writeLogAsync(
                            "系统定位: Power Saving Mode (${
                                when {
                                    inFavoritePlace -> "InFavoritePlace"
                                    inStayPoint -> "StayPoint"
                                    else -> "Not Moving"
                                }
                            }, ${if (inNightMode) "Night 300s" else "Day 180s"})"
                        )
                        request.extras.putInt("locMode", 11)
                    } else {
                        stationaryMode = false
                        request.interval = 4 * 1000L
                        logger.writeLogAsync("系统定位: Power Saving Mode (Moving & Outdoor & NotInFavorite)")
                        request.extras.putInt("locMode", 10)
                    }
                }

                1 -> {
                    // HIGH_POWER
                    request.requestLevel = 0
                    request.extras.putInt("locMode", 10)
                    request.isAllowDirection = true

                    // Day and night are re-evaluated at each registration, not on a timer, so the
                    // interval only changes at the next restart after a window boundary.
                    inNightMode = isNightTime()
                    val interval = if (inNightMode) {
                        logger.writeLogAsync("系统定位: Mode High Power -> Night 40s");
                        40000L
                    } else
                        run {
                            logger.writeLogAsync("系统定位: Mode High Power -> Day 1s");
                            1000L
                        };

                    request.interval = interval
                }

                else -> {
                    request.requestLevel = 0
                    request.isAllowDirection = false

                    if (inFavoritePlace || inStayPoint || !isMoving) {
                        stationaryMode = true
                        inNightMode = isNightTime()
                        val interval = if (inNightMode) 5 * 60 * 1000L else 40 * 1000L
                        request.interval = interval
                        logger.writeLogAsync(
                            "系统定位: Normal Mode (${
                                when {
                                    inFavoritePlace -> "InFavoritePlace"
                                    inStayPoint -> "StayPoint"
                                    else -> "Not Moving"
                                }
                            }, ${if (inNightMode) "Night 300s" else "Day 40s"})"
                        )
                        if (inNightMode) {
                            request.extras.putInt("locMode", 11)
                        } else {
                            request.extras.putInt("locMode", 10)
                        }
                    } else {
                        stationaryMode = false
                        val interval = 2 * 1000L
                        request.interval = interval
                        logger.writeLogAsync("系统定位: Normal Mode (Moving & Outdoor & NotInFavorite)")
                        request.extras.putInt("locMode", 10)
                    }
                }
            }
        }

        val error = locationManager.requestLocationUpdates(
            request, this,
            Looper.getMainLooper()
        )

        // A non-zero code is treated as failure. isRequesting is cleared, so restartIfActive stops
        // registering again until startLocationUpdates is called directly.
        if (error == 0) {
            locatingState.value = true
        } else {
            locatingState.value = false
            isRequesting.set(false)
            logger.writeLogAsync("系统定位: Request failed, error code: $error")
        }
    }

    /**
     * Does nothing unless a request is active. It also cancels pendingRunnable so that it cannot
     * fire after stopping.
     */
    fun stopLocationUpdates() {
        if (isRequesting.getAndSet(false)) {
            locationManager.removeUpdates(this)
            mainHandler.removeCallbacks(pendingRunnable)
            locatingState.value = false
            logger.writeLogAsync("系统定位: Stopping location updates")
        }
    }

    /** 运动模式：1 秒高精度间隔，优先于运行模式与回退 */
    fun setHighPowerMode(enabled: Boolean) {
        // Restarts only on an actual change, so repeated calls with the same value do not register
        // again.
        if (highPowerMode != enabled) {
            highPowerMode = enabled
            restartIfActive()
        }
    }

    /**
     * Registers again with the current state, but only while a request is active. It does nothing
     * when stopped or after a failed request.
     */
    fun restartIfActive() {
        if (isRequesting.get()) {
            startLocationUpdates()
        }
    }

    /**
     * On success it resets errorCount, leaves backoff and drops fixes within 5 m of the last kept
     * one. It then runs motion detection, favorite tracking, scoring, the callback and stay
     * detection in that order; several of these can call restartIfActive within one fix. On error
     * it may enter backoff.
     */
    override fun onLocationChanged(loc: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK && loc != null) {
            errorCount = 0
            if (inBackoff) {
                inBackoff = false
                logger.writeLogAsync("系统定位: Exiting backoff mode, restoring normal interval")
                // The restart changes the interval before the rest of this fix is processed; the
                // fix itself continues below.
                restartIfActive()
            }
            // A fix under 5 m from the last kept one returns here without updating anything. A
            // phone lying still therefore stops feeding the callback and the stay detector until
            // it drifts 5 m.
            if (lastLocation != null) {
                val distance = TencentLocationUtils.distanceBetween(loc, lastLocation)
                if (distance < 5.0) {
                    return
                }
            }
            // lastLocation advances only on kept fixes, so the 5 m is measured from the last fix
            // that passed, not from the previous callback.
            lastLocation = loc

            val runningModel = AppPrefs.sharedInstance.runningModel

            // Motion detection and the pendingRunnable deadline apply only in running modes 0 and
            // 2; mode 1 skips both.
            if (runningModel == 0 || AppPrefs.sharedInstance.runningModel == 2) {
                mainHandler.removeCallbacks(pendingRunnable)
                // Removing before posting keeps a single pending copy, and each kept fix pushes
                // the deadline to five minutes from now.
                mainHandler.postDelayed(pendingRunnable, callbackDelayMs)

                if (!isMoving) {
                    // Motion is judged only from fixes no worse than 40 m by day or 200 m at
                    // night; negative accuracy is rejected.
                    val accuracyThreshold = if (inNightMode) 200f else 40f
                    if (!(loc.accuracy > accuracyThreshold) && !(loc.accuracy < 0)) {
                        val validLoc = Location(loc.provider).apply {
                            latitude = loc.latitude
                            longitude = loc.longitude
                            accuracy = loc.accuracy
                            time = loc.time
                            speed = loc.speed
                            bearing = loc.bearing
                        }
                        val currentSpeed = loc.speed

                        val buffer = movementFilter.points
                        var motionDetected = false

                        // 连续高速高精度点直接判定为移动
                        if (currentSpeed > 2.0f && loc.accuracy < 20f) {
                            // index counts qualifying fixes in a row. The first sets it to 1; the
                            // second sets it to 2, declares motion and restarts the window from
                            // this fix. Any fix that does not qualify resets it to 0. Example: two
                            // fixes at 3 m/s with 10 m accuracy declare motion on the second.
                            if (++movementFilter.index >= 2) {
                                buffer.clear()
                                buffer.add(validLoc)
                                motionDetected = true
                            }
                        } else {
                            movementFilter.index = 0
                        }

                        // Without a fast-fix decision, the window keeps the newest four fixes.
                        if (!motionDetected) {
                            buffer.add(validLoc)
                            if (buffer.size > 4) buffer.removeFirst()
                        }

                        if (!motionDetected && buffer.size >= 4) {
                            val window = buffer.toList()

                            if (window.size >= 4) {
                                // Four fixes give three legs. Example: three 20 m legs in a
                                // straight line give a total of 60 m against a 50 m threshold,
                                // with linearity 1.0, so motion is declared. Three 20 m legs back
                                // and forth also total 60 m, but the first-to-last distance is
                                // near 0, so linearity is near 0 and no motion is declared.
                                val distanceList = mutableListOf<Float>()
                                var totalDistance = 0.0

                                window.zipWithNext { prev, next ->
                                    val d = prev.distanceTo(next)
                                    distanceList.add(d)
                                    totalDistance += d
                                }

                                // 动态总位移阈值
                                val dynamicThreshold = when {
                                    // The threshold rises to 200 m when the newest fix is worse
                                    // than 100 m or the window already spans over 100 m end to
                                    // end.
                                    window.last().accuracy > 100f || window.first()
                                        .distanceTo(window.last()) > 100f -> 200.0

                                    else -> 50.0
                                }

                                if (totalDistance >= dynamicThreshold) {
                                    if (totalDistance > 0) {
                                        window.last().speed
                                        // Linearity is straight-line displacement divided by path
                                        // length; 0.5 or more means the points mostly head one way
                                        // rather than jitter in place.
                                        val linearity =
                                            window.first().distanceTo(window.last()) / totalDistance

                                        if (linearity >= 0.5) {
                                            motionDetected = true
                                        }
                                    }
                                }
                            }
                        }

                        if (motionDetected) {
                            // Motion ends any stay point and clears the stay buffer, so stay
                            // detection starts over from later fixes.
                            isMoving = true

                            // 重置滤波器
                            if (inStayPoint) {
                                inStayPoint = false
                                stayDetector.points.clear()
                                stayDetector.inStay = false
                                logger.writeLogAsync("StayPointDetector: 离开停留点 (检测到移动)")
                            }
                            logger.writeLogAsync("系统定位: Motion detected isMoving (Manager)")
                            // The restart switches to the moving interval unless a favorite place
                            // keeps it slow.
                            restartIfActive()
                        }
                    }
                }
            }

            // 收藏的GPS位置
            val favoritePlaces: List<FavoritePlace> =
                FavoritePlaceManager.getInstance(context).favoritePlaces.value
            val distanceResult = FloatArray(1)
            var isInFav = false
            // Inside means within the radius of any favorite place, and the loop stops at the
            // first match. distanceBetween writes the distance in metres into element 0.
            for (place in favoritePlaces) {
                Location.distanceBetween(
                    loc.latitude,
                    loc.longitude,
                    place.latitude,
                    place.longitude,
                    distanceResult
                )
                if (distanceResult[0] <= place.radius) {
                    isInFav = true
                    break
                }
            }

            // Entry takes effect on the first inside fix and resets all counters.
            if (isInFav) {
                favoriteLeaveCount = 0 // 重置离开计数
                if (!inFavoritePlace) {
                    inFavoritePlace = true
                    favoriteEntryCount = 0
                    favoriteLeaveCount = 0
                    highSpeedCount = 0
                    logger.writeLogAsync("系统定位: Entered Favorite Place")
                    restartIfActive()
                }
            } else if (inFavoritePlace) { // 当前不在收藏,但标记是在内
                favoriteLeaveCount++ // 增加离开计数
                // 检查是否高速穿过
                if (!inNightMode && loc.speed > 2.0f && loc.accuracy < 20f) highSpeedCount++ else highSpeedCount =
                    0
                // 宽松离开条件:连续多次不在 OR 明确高速
                val leaveConfirmed =
                    favoriteLeaveCount > 3 || highSpeedCount >= 2
                // Example: slow outside fixes log 1/3, 2/3 and 3/3, and the fourth confirms the
                // leave. Two daytime outside fixes over 2 m/s with accuracy under 20 m confirm it
                // at once, provided no slower outside fix comes between them. A fix back inside
                // resets only the leave count.
                if (leaveConfirmed) {
                    val reason = when {
                        highSpeedCount >= 2 -> "high speed"
                        else -> "confirmed after $favoriteLeaveCount points"
                    }
                    inFavoritePlace = false
                    favoriteEntryCount = 0
                    favoriteLeaveCount = 0
                    highSpeedCount = 0
                    logger.writeLogAsync("系统定位: Left Favorite Place ($reason)")
                    restartIfActive()
                } else {
                    logger.writeLogAsync("系统定位: Potential leave from Favorite Place (leaveCount: $favoriteLeaveCount/3, highSpeedCount: $highSpeedCount/2)")
                }
            }
            val accuracy = loc.accuracy

            accuracyState.value = accuracy

            // Example: 15 m scores 80, 55 m scores 40 and 120 m scores 20. A negative accuracy
            // scores 0, which also makes confidence 0.
            val accuracyLevel = when {
                accuracy < 0 -> 0
                accuracy <= 10f -> 100
                accuracy <= 20f -> 80
                accuracy <= 40f -> 60
                accuracy <= 70f -> 40
                else -> 20
            }
            accuracyLevelState.value = accuracyLevel

            val confidence = if (accuracyLevel > 0) 10 else 0

            confidenceState.value = confidence

            // Unlike the copy used for motion detection, this one keeps altitude.
            val systemLocation = Location(loc.provider).apply {
                latitude = loc.latitude
                longitude = loc.longitude
                this.accuracy = loc.accuracy
                time = loc.time
                speed = loc.speed
                bearing = loc.bearing
                altitude = loc.altitude
            }

            if (loc.isMockGps == 1) {
                logger.writeLogAsync("系统定位: mock GPS")
            }

            // While in a favorite place, only the first three fixes from entry on reach the
            // callback and the stay detector; from the fourth on, the method returns here. The
            // counter resets on entering and on leaving.
            if (inFavoritePlace && ++favoriteEntryCount > 3) {
                return
            }
            locationCallback?.invoke(systemLocation)
            val points = stayDetector.points
            points.add(systemLocation)
            // Keeps the newest 30 points, and at least 7 are needed before a stay is judged.
            if (points.size > 30) points.removeFirst()

            // 核心判定（半径≤100m + 持续≥3分钟）
            if (points.size < 7) return

            val window = points.toList()

            // The spread is the largest distance from the mean latitude and longitude to any point
            // in the window.
            val pointsWithinHalfTime = if (window.size >= 2) {
                val avgLat = window.map { it.latitude }.average()
                val avgLon = window.map { it.longitude }.average()
                val center = Location("").apply { latitude = avgLat; longitude = avgLon }
                window.maxOfOrNull { center.distanceTo(it) } ?: 0f
            } else {
                0f
            }

            // Example: 7 points within 60 m of their center spanning 4 minutes confirm a stay. The
            // same points spanning 2 minutes do not, and the next kept fix is judged again on the
            // larger window.
            val tk = window.last().time - window.first().time
            val isRadiusOk = pointsWithinHalfTime <= 100f
            val isDurationOk = tk >= (3 * 60 * 1000L)

            if (isRadiusOk && isDurationOk) {
                if (!stayDetector.inStay) {
                    stayDetector.inStay = true
                }
                // 确认静滞 → 触发暂停
                if (!inStayPoint) {
                    inStayPoint = true
                    isMoving = false          // 强制标记为静止
                    movementFilter.points.clear()
                    movementFilter.index = 0
                    logger.writeLogAsync("StayPointDetector: 检测到停留点")
                    restartIfActive() // 重启更新，确保应用新的间隔
                }
            }
        } else {
            logger.writeLogAsync("系统定位: Location error: $error, reason: $reason")
            if (inNightMode && AppPrefs.sharedInstance.runningModel != 1) { // Only for Power Saving or Normal Mode
                // The second consecutive error enters backoff once; later errors keep counting but
                // do not restart. Errors in daytime or in mode 1 are only logged.
                if (++errorCount >= 2 && !inBackoff) {
                    inBackoff = true
                    logger.writeLogAsync("系统定位: Entering backoff mode (15min) due to consecutive errors in Night Mode")
                    restartIfActive()
                }
            }
        }
    }

    /**
     * The last fix that passed the 5 m filter.
     */
    private var lastLocation: TencentLocation? = null

    private var lastStatus: String = ""

    /**
     * Logs a status only when its text differs from the previous one, so a repeated status is
     * written once.
     */
    override fun onStatusUpdate(provider: String?, status: Int, desc: String?) {
        val msg = "Status update: $provider, status=$status, desc=$desc"
        if (lastStatus != msg) {
            lastStatus = msg
            logger.writeLogAsync("系统定位: $msg")
        }
    }

    companion object {

        @Volatile
        private var instance: FootprintTencentLocationManager? = null

        /**
         * Double-checked locking on the volatile field creates at most one manager per process.
         */
        fun getInstance(context: Context): FootprintTencentLocationManager =
            instance ?: synchronized(this) {
                // The application context avoids holding an Activity.
                instance ?: FootprintTencentLocationManager(context.applicationContext).also { instance = it }
            }

        /**
         * Returns false when the night low-power option is off, and otherwise uses the device's
         * local hour. If start <= end the window is [start, end); otherwise it wraps past
         * midnight. Example: 22 to 6 is true at 23 and at 5 but false at 6. An equal start and end
         * never counts as night.
         */
        fun isNightTime(): Boolean {
            if (AppPrefs.sharedInstance.enableNightLowPowerMode) {
                val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                val start = AppPrefs.sharedInstance.nightModeStartHour
                val end = AppPrefs.sharedInstance.nightModeEndHour

                // 处理跨天情况 (例如 22 到次日 6)
                return if (start <= end) {
                    hour in start until end
                } else {
                    hour >= start || hour < end
                }
            }

            return false
        }
    }
}
