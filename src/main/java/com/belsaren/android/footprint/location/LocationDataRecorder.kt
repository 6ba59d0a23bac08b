/*
 * Keeps a per-day CSV of location points in the app's external files directory, named by each
 * day's local-midnight second, and serves denoised tracks from it. recordLocation appends each
 * point to the file chosen by rotateDayFile and updates the cached day list. While
 * SyncState.isRunning, it also writes the point to Realm. getLocationsDaily reads a day file,
 * drops today's ignored timestamps, runs filterLocations and caches the result until it is
 * dropped. On a day change, saveAllLocations moves older day files into Realm in the background
 * and deletes them. One monitor on the instance guards the cache, the timestamp set, appends and
 * rewrites.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.SyncState
import com.belsaren.android.footprint.prefs.AppPrefs
import geo.TrackPoint
import io.realm.kotlin.UpdatePolicy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Created only through getInstance, so one recorder per process shares the cache, the open day
 * file and lastLocation.
 */
class LocationDataRecorder private constructor(
    private val context: Context
) {
    /**
     * Day file that recordLocation appends to; it is null until the first rotateDayFile call,
     * which the init block does not make.
     */
    private var csvFile: File? = null // 当前记录数据的文件
    /**
     * Last location written by recordLocation, or the last row of today's file at start-up;
     * rotateDayFile compares its day to spot a day change, and it is the origin of each new row's
     * Distance column.
     */
    private var lastLocation: Location? = null // 上次位置
    /**
     * Cached result of getLocationsDaily for bufferDay, or null for no cache; recordLocation
     * appends new points to it unfiltered, so after recording it mixes filtered and raw points.
     */
    private var buffer: ArrayList<Location>? = null
    /**
     * Day key (seconds at local midnight) of buffer; 0 when nothing is cached.
     */
    private var bufferDay = 0L
    /**
     * Seconds of today's rows in insertion order; rebuilt from the day file at start-up and on
     * each file switch, and edited by recordLocation and addIgnoredLocations.
     */
    private val timestamps = LinkedHashSet<Long>() // 记录的时间戳
    /**
     * Used by filterLocations: a point more than this many seconds from both its previous point
     * and the point two ahead is dropped as isolated.
     */
    private val maxGapSeconds = 600 // 10 分钟
    /**
     * When true, filterLocations raises its thinning distance with speed; set through
     * setRunningMode.
     */
    private var runningMode = false // 是否处于运动状态
    private val retentionMillis = 2 * 24 * 60 * 60L // 2 天

    /**
     * Seeds lastLocation, the prefs count and the timestamp set from today's file, so a restart
     * continues the same day; csvFile stays null here.
     */
    init {
        val loadLocation = readLocationsFile("${dayKey(Date().time)}.csv")
        if (loadLocation.size > 0) lastLocation = loadLocation.last()

        val daily = AppPrefs.sharedInstance

        daily.todayLocationCount = loadLocation.size
        synchronized(this) {
            timestamps.clear()
            // Stored in seconds, matching the CSV's first column.
            for (item in loadLocation) timestamps.add(item.time / 1000)
        }
    }

    /**
     * Drops the cache so the next getLocationsDaily re-reads and re-filters the file.
     */
    fun clearBuffer() {
        synchronized(this) {
            buffer = null
            bufferDay = 0L
        }
    }

    /**
     * Points csvFile at the day file for loc, creating it with a header if needed. It switches
     * only when no file is open yet or when lastLocation lies on another day than loc; for
     * example, a point at 00:01 after one at 23:59 opens the new day's file and then migrates the
     * older files.
     */
    fun rotateDayFile(loc: Location) {
        val lastDay = lastLocation?.time?.let { dayKey(it) }

        val currentDay = dayKey(loc.time)

        // && binds tighter than ||, so this reads: no file yet, or a known previous day that
        // differs.
        if (this.csvFile == null || lastDay != null && lastDay != currentDay) {
            val newFile = File(context.getExternalFilesDir(null), "$currentDay.csv")
            csvFile = newFile

            // A failure to write the header is ignored; later appends still target newFile.
            if (!newFile.exists()) {
                try {
                    newFile.appendText(
                        "Timestamp,Latitude,Longitude,Accuracy,Speed,Bearing," + "Distance,Altitude,HorizontalAccuracy,VerticalAccuracy,TransportWay\n"
                    )
                } catch (e: Exception) {
                }
            }

            // Rebuilds the timestamp set from the file's first column, skipping the header; rows
            // whose first field is not a number are left out.
            synchronized(this) {
                timestamps.clear()
                if (newFile.exists()) {
                    try {
                        BufferedReader(
                            InputStreamReader(FileInputStream(newFile), Charsets.UTF_8),
                            8192
                        ).use { reader ->
                            reader
                                .lineSequence()
                                .drop(1)
                                .forEach { line ->
                                    val parts = line.split(",")
                                    if (parts.isNotEmpty()) {
                                        parts[0].toLongOrNull()?.let { timestamps.add(it) }
                                    }
                                }
                        }
                    } catch (e: Exception) {
                        Log.e(
                            "LocationDataRecorder",
                            "Error reloading timestamps on day change: ${e.message}"
                        )
                    }
                }
            }
            // 跨天时把之前的日文件存入 Realm（今天的文件仍在追加，会被跳过）
            if (lastDay != null && lastDay != currentDay) {
                // Runs asynchronously; today's name is taken from the wall clock, so only files of
                // other days are moved.
                saveAllLocations()
            }
        }
    }

    /**
     * Parses a day file into Location objects with time in milliseconds. Rows with fewer than 10
     * columns are skipped. A malformed number throws and ends the read, keeping the rows parsed
     * before it. A missing file gives an empty list.
     */
    fun readLocationsFile(fileName: String): ArrayList<Location> {
        val locations = ArrayList<Location>()

        val file = File(context.getExternalFilesDir(null), fileName)
        if (file.exists()) {
            try {
                BufferedReader(
                    InputStreamReader(FileInputStream(file), Charsets.UTF_8),
                    8192
                ).use { reader ->

                    reader.lineSequence().drop(1).forEach { line ->
                        val cols = line.split(",")
                        if (cols.size >= 10) {
                            val loc = Location("").apply {
                                // The file stores seconds, while Location.time is in milliseconds.
                                time = cols[0].toLong() * 1000
                                latitude = cols[1].toDouble()
                                longitude = cols[2].toDouble()
                                accuracy = cols[3].toFloat()
                                speed = cols[4].toFloat()
                                bearing = cols[5].toFloat()
                                // Columns 6, 8 and 9 (Distance and the two accuracies) are not
                                // read back.
                                altitude = cols[7].toDouble()

                                // Handle transportWay if present
                                var transport = -1
                                // Ten-column rows get -1, the same value recordLocation writes for
                                // an unknown transport.
                                if (cols.size >= 11) {
                                    transport = cols[10].toIntOrNull() ?: -1
                                }
                                // Carried in extras under transportWay, since Location has no
                                // field for it.
                                extras = Bundle().apply { putInt("transportWay", transport) }
                            }
                            locations.add(loc)
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("LocationDataRecorder", "Error reading locations from file: ${e.message}")
            }
        } else {
            Log.d("LocationDataRecorder", "File not found: $fileName")
        }
        return locations
    }

    /**
     * Returns the filtered points of the local day containing currentTime (milliseconds), working
     * on the IO dispatcher. A cache hit for the same day returns a copy. Otherwise the file is
     * read, filtered and stored as the new cache. Handing out copies keeps callers' changes out of
     * the cache.
     */
    suspend fun getLocationsDaily(currentTime: Long): List<Location> {
        return withContext(Dispatchers.IO)
        {
            val day = dayKey(currentTime)
            synchronized(this@LocationDataRecorder) {
                val cached = buffer
                if (cached != null && bufferDay == day) {
                    return@withContext ArrayList(cached)
                }
            }

            // Ignored timestamps live only in a file keyed by today, so other days are filtered
            // without exclusions.
            val ignored = if (day == dayKey(Date().time)) loadIgnoredTimestamps() else emptySet()
            val locations = readLocationsFile("$day.csv").filterLocations(
                ignored,
                { it.time / 1000 },
                { it.latitude },
                { it.longitude },
                { it.accuracy }
            )

            synchronized(this@LocationDataRecorder) {
                buffer = ArrayList(locations)
                bufferDay = day
            }
            locations
        }
    }

    /**
     * start and end are seconds, inclusive. Only the day file containing start is read, so for a
     * range past that day's midnight only points up to midnight come back.
     */
    suspend fun getRunningTrackPoints(start: Long, end: Long): List<TrackPoint> {
        val allTodayLocations = getLocationsDaily(start * 1000)

        // Filter points within time range
        val filteredLocations = allTodayLocations.filter { loc ->
            val t = loc.time / 1000
            t in start..end
        }

        // fromLngLat takes longitude first.
        return filteredLocations.map { loc ->
            TrackPoint.fromLngLat(loc.longitude, loc.latitude)
        }
    }

    suspend fun getLocationsNow(): List<Location> {
        return getLocationsDaily(System.currentTimeMillis())
    }

    /**
     * Today's filtered track as points, longitude first.
     */
    suspend fun getTodayPoints(): List<TrackPoint> {
        val allLocations = getLocationsNow()
        return allLocations.map { loc ->
            TrackPoint.fromLngLat(loc.longitude, loc.latitude)
        }
    }

    /**
     * Hides points by their second timestamps: they go to today's ignored file, which
     * getLocationsDaily reads only for today. Repeated values are appended again but collapse in
     * the set loadIgnoredTimestamps builds.
     */
    fun addIgnoredLocations(locations: List<Long>) {
        if (locations.isEmpty()) return

        // Dropped first so the next read applies the new exclusions.
        clearBuffer()

        synchronized(this) { timestamps.removeAll(locations.toSet()) }

        // Keyed by the wall-clock day, whatever day the timestamps belong to.
        val fileName = "${dayKey(Date().time)}_ignored.csv"
        val outFile = File(context.getExternalFilesDir(null), fileName)

        try {
            if (!outFile.exists()) {
                outFile.createNewFile()
            }
            outFile.appendText(locations.joinToString("\n") + "\n")
        } catch (e: Exception) {
            Log.e("LocationDataRecorder", "Error writing ignored locations: ${e.message}")
        }
    }

    /**
     * 记录位置数据
     *
     * @param location 位置数据
     */
    suspend fun recordLocation(location: Location) {
        // Stored before any file work, so the prefs hold this point even if the CSV write below
        // fails.
        AppPrefs.sharedInstance.lastLocationLongitude = location.longitude
        AppPrefs.sharedInstance.lastLocationLatitude = location.latitude
        AppPrefs.sharedInstance.lastLocationTime = (location.time / 1000).toInt()
        AppPrefs.sharedInstance.lastLocationTime = (location.time / 1000).toInt()
        val currentDay = dayKey(location.time) // 当前位置的日值
        // Keeps the cache in step. A point for the cached day is appended and the list re-sorted
        // by time, so out-of-order points land in place. A point for any other day drops the
        // cache.
        synchronized(this) {
            val currentBuffer = buffer
            if (currentBuffer != null && bufferDay == currentDay) {
                currentBuffer.add(location)
                buffer?.let {
                    val list = it
                    if (list.size > 1) {
                        list.sortBy { loc -> loc.time }
                    }
                }
            } else {
                buffer = null
                bufferDay = 0L
            }
        }
        try {
            // Must run before the append so that csvFile is set and names this point's day.
            rotateDayFile(location)

            val timestamp = location.time / 1000
            // Straight-line metres from the previously written point; 0 when there is none.
            val distance = lastLocation?.distanceTo(location) ?: 0f
            val horizontalAccuracy = location.accuracy
            // verticalAccuracyMeters needs API 26 (O); older devices store 0.
            val verticalAccuracy =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) 0f
                else location.verticalAccuracyMeters

            // Eleven columns matching the header; TransportWay starts as -1 and can later be set
            // by updateTransportWayInFile.
            val line = "$timestamp,${location.latitude},${location.longitude}," +
                    "${location.accuracy},${location.speed},${location.bearing},$distance,${location.altitude}," +
                    "$horizontalAccuracy,$verticalAccuracy,-1\n"

            // Appended under the instance lock so it cannot interleave with
            // updateTransportWayInFile's read and rewrite of the same file.
            synchronized(this) { csvFile?.let { it.appendText(line) } }

            // Updated only after a successful append, so a failed write leaves the previous point
            // as distance origin and day reference.
            lastLocation = location

            // The set describes today only, so points timestamped on another day are not added.
            if (currentDay == dayKey(Date().time)) {
                synchronized(this) {
                    timestamps.add(timestamp)
                }
            }

            // Without SyncState.isRunning the point lives only in the CSV until saveAllLocations
            // migrates it.
            if (!SyncState.isRunning) return

            val calendar = Calendar.getInstance().apply {
                timeInMillis = timestamp * 1000
            }

            // With UpdatePolicy.ALL, an existing object with the same primary key, if the model
            // has one, is overwritten instead of raising an error.
            RealmModelManager.getInstance().realm.write {
                copyToRealm(
                    StepDataRealmModel().apply {
                        this.dataTime = timestamp
                        this.longitude = location.longitude
                        this.latitude = location.latitude
                        this.altitude = location.altitude
                        // This holds the metres moved since the previous fix.
                        this.distance = distance.toDouble()
                        this.speed = location.speed.toDouble()
                        this.heading = location.bearing.toDouble()
                        this.hAccuracy = horizontalAccuracy.toDouble()
                        this.vAccuracy = verticalAccuracy.toDouble()
                        // Date fields use the device's default time zone through Calendar.
                        this.year = calendar.get(Calendar.YEAR)
                        this.day = calendar.get(Calendar.DAY_OF_MONTH)
                        this.dayOfThisyear = calendar.get(Calendar.DAY_OF_YEAR)
                    },
                    UpdatePolicy.ALL
                )
            }
        } catch (e: Exception) {
            // Failures in these steps are logged and swallowed.
            Log.e("LocationDataRecorder", "Error writing location data: ${e.message}")
        }
    }

    /**
     * 从屏蔽列表中移除这些时间戳，并从 CSV 文件中恢复位置数据
     *
     * @param timestamps 需要恢复的时间戳列表 (Unix time in seconds)
     */
    fun removeIgnoredTimestamps(timestamps: List<Long>) {
        if (timestamps.isEmpty()) return

        // Only today's ignored file is touched, and only timestamps in today's [start, end) count.
        val nowRange = dayRange(Date().time)

        val startOfDay = nowRange.first
        val endOfDay = nowRange.second

        // 1. Locate the ignored file for today
        val fileName = "${startOfDay}_ignored.csv"
        val ignoredFile = File(context.getExternalFilesDir(null), fileName)

        if (!ignoredFile.exists()) return

        try {
            // 2. Read current ignored timestamps
            val ignoredTimestamps = LinkedHashSet<Long>()
            BufferedReader(
                InputStreamReader(FileInputStream(ignoredFile), Charsets.UTF_8),
                8192
            ).use { reader ->
                reader.lineSequence().forEach { line ->
                    if (!line.isBlank()) {
                        // A non-numeric line throws, which the outer catch turns into a logged
                        // no-op.
                        ignoredTimestamps.add(line.trim().toLong())
                    }
                }
            }

            if (ignoredTimestamps.isEmpty()) return

            // 3. Remove target timestamps
            var changed = false
            for (ts in timestamps) {
                // Half-open range that excludes the next midnight: with today starting at second S
                // on a 24-hour day, S+86399 is accepted and S+86400 is skipped.
                if (ts in startOfDay..<endOfDay) {
                    if (ignoredTimestamps.remove(ts)) {
                        changed = true
                    }
                }
            }

            // 4. If changed, rewrite the ignored file
            if (changed) {
                // Rewriting from the set also collapses duplicate lines, since the set holds each
                // value once.
                ignoredFile.writeText(
                    ignoredTimestamps.joinToString("\n") + "\n"
                )
                // The cache is dropped so the next read filters again without these exclusions.
                clearBuffer()
            }

        } catch (e: Exception) {
            Log.e("LocationDataRecorder", "Error removing ignored locations: ${e.message}")
        }
    }

    /**
     * Collects every day file (numeric stem, no _raw or _ignored suffix) and migrates all but
     * today's. Sorting by name puts day keys with the same digit count in chronological order.
     */
    fun saveAllLocations() {
        val dir = context.getExternalFilesDir(null)
        val list = dir?.listFiles { file -> isLocationFile(file) }

        // getExternalFilesDir can return null when shared storage is unavailable; then nothing is
        // migrated.
        val locationFiles = if (dir == null || list == null) {
            emptyList()
        } else {
            list.sortedWith { f1, f2 -> f1.name.compareTo(f2.name) }
        }

        val currentDayFileName = "${dayKey(Date().time)}.csv"

        saveAllLocation(locationFiles, currentDayFileName)
    }

    /**
     * Moves the given track files (except today's) into Realm and deletes them afterwards.
     */
    private fun saveAllLocation(allDataFiles: List<File>, todayFileName: String) {
        // The launch is not tied to any lifecycle, so the caller returns before any file is
        // processed.
        CoroutineScope(Dispatchers.IO).launch {
            for (file in allDataFiles) {
                // Today's file is still being appended to.
                if (file.name == todayFileName) continue
                try {
                    val models = ArrayList<StepDataRealmModel>()
                    file.useLines(Charsets.UTF_8) { lines ->
                        // The first line is the CSV header
                        for (line in lines.drop(1)) {
                            val parts = line.split(",")
                            // Rows with fewer than 10 columns or a non-numeric timestamp are
                            // skipped; other bad numbers become 0.0.
                            if (parts.size >= 10) {
                                val timestamp = parts[0].toLongOrNull()
                                if (timestamp != null) {
                                    val calendar = Calendar.getInstance()
                                    calendar.timeInMillis = 1000 * timestamp
                                    val model = StepDataRealmModel()
                                    model.dataTime = timestamp
                                    model.latitude = parts[1].toDoubleOrNull() ?: 0.0
                                    model.longitude = parts[2].toDoubleOrNull() ?: 0.0
                                    model.year = calendar.get(Calendar.YEAR)
                                    model.day = calendar.get(Calendar.DAY_OF_MONTH)
                                    model.dayOfThisyear = calendar.get(Calendar.DAY_OF_YEAR)
                                    model.speed = parts[4].toDoubleOrNull() ?: 0.0
                                    model.heading = parts[5].toDoubleOrNull() ?: 0.0
                                    model.distance = parts[6].toDoubleOrNull() ?: 0.0
                                    model.altitude = parts[7].toDoubleOrNull() ?: 0.0
                                    model.hAccuracy = parts[8].toDoubleOrNull() ?: 0.0
                                    model.vAccuracy = parts[9].toDoubleOrNull() ?: 0.0
                                    model.transportWay = if (parts.size >= 11) parts[10].toIntOrNull() ?: -1 else -1
                                    models.add(model)
                                }
                            }
                        }
                    }

                    // A file with no usable rows is deleted without touching Realm.
                    if (models.isEmpty()) {
                        LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移 - 空文件安全删除: ${file.name}")
                        file.delete()
                        continue
                    }

                    // Same denoising as the live track, with hAccuracy as accuracy and no ignored
                    // timestamps; runningMode at migration time also sets the thinning threshold.
                    val filtered = models.filterLocations(
                        emptySet(),
                        { it.dataTime },
                        { it.latitude },
                        { it.longitude },
                        { it.hAccuracy.toFloat() }
                    )
                    // filterLocations returns a new list, so clearing models does not empty
                    // filtered.
                    models.clear()
                    models.addAll(filtered)

                    // Recompute the distance to the previous point after filtering
                    models.forEachIndexed { index, model ->
                        if (index > 0) {
                            // If A, B and C were stored and B was filtered out, C's distance
                            // becomes A to C. The first kept point keeps the Distance from its CSV
                            // row.
                            val previous = models[index - 1]
                            model.distance = distanceMeters(
                                previous.latitude,
                                previous.longitude,
                                model.latitude,
                                model.longitude
                            )
                        }
                    }

                    // A file whose points were all filtered out is still deleted below, with
                    // nothing saved.
                    if (models.isNotEmpty()) {
                        RealmModelManager.getInstance(context).saveStepDataList(models)
                    }

                    // If the delete fails, the file stays and a later call would migrate it again.
                    if (file.delete()) {
                        LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移成功 - 已存入 Realm (${models.size}个点) 并删除文件: ${file.name}")
                    } else {
                        LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移警告 - 已存入 Realm (${models.size}个点) 但删除文件失败: ${file.name}")
                    }
                } catch (e: Exception) {
                    // On error the file is kept, so a later call retries it.
                    LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移失败 - 文件: ${file.name}, 错误: ${e.message}")
                    Log.e("LocationDataRecorder", "Error saving history file ${file.name} to Realm: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Only affects later filterLocations calls; a cached day list keeps its old thinning until the
     * cache is dropped.
     */
    fun setRunningMode(isRunning: Boolean) {
        this.runningMode = isRunning
        Log.d("LocationDataRecorder", "setRunningMode: $isRunning")
    }

    /**
     * Sets the TransportWay column to transportWay for each row whose second timestamp lies in
     * start..end inclusive, across every local day file the range touches. Rows with fewer than 11
     * columns and missing files are left alone.
     */
    suspend fun updateTransportWayInFile(start: Long, end: Long, transportWay: Int) {
        withContext(Dispatchers.IO) {
            val daysToProcess = mutableListOf<Long>()
            var currentDay = dayKey(start * 1000)
            val endDay = dayKey(end * 1000)

            // Steps one local day at a time: the end of a day's range is the next day's key, so
            // days of 23 or 25 hours are handled.
            while (currentDay <= endDay) {
                daysToProcess.add(currentDay)
                currentDay = dayRange(currentDay * 1000).second
            }

            for (dayKeyValue in daysToProcess) {
                val file = File(context.getExternalFilesDir(null), "$dayKeyValue.csv")
                if (!file.exists()) continue

                try {
                    // The lock spans read and rewrite, so an append from recordLocation cannot be
                    // lost between them.
                    synchronized(this@LocationDataRecorder) {
                        val lines = file.readLines(Charsets.UTF_8).toMutableList()
                        var changed = false

                        for (i in lines.indices) {
                            val parts = lines[i].split(",")
                            if (parts.isEmpty()) continue

                            // The header's first field is not a number, so the header line is kept
                            // as is.
                            val timestamp = parts[0].toLongOrNull() ?: continue
                            if (timestamp in start..end && parts.size >= 11) {
                                val currentColValue = parts[10].trim().toIntOrNull()
                                if (currentColValue != transportWay) {
                                    val newParts = parts.toMutableList()
                                    newParts[10] = transportWay.toString()
                                    lines[i] = newParts.joinToString(",")
                                    changed = true
                                }
                            }
                        }

                        if (changed) {
                            // Written only when a value changed.
                            file.writeText(lines.joinToString("\n") + "\n", Charsets.UTF_8)
                        }
                    }

                } catch (e: Exception) {
                    Log.e("LocationDataRecorder", "Error updating file $dayKeyValue: ${e.message}")
                }
            }
        }
    }

    // 读取屏蔽时间戳
    private fun loadIgnoredTimestamps(): LinkedHashSet<Long> {
        val now = Date().time
        val startOfDay = dayKey(now)
        val fileName = "${startOfDay}_ignored.csv"
        val file = File(context.getExternalFilesDir(null), fileName)

        val set = LinkedHashSet<Long>()
        // Each non-blank line is one second timestamp; a bad line ends the read in the catch,
        // keeping values read before it.
        if (file.exists()) {
            try {
                BufferedReader(
                    InputStreamReader(FileInputStream(file), Charsets.UTF_8),
                    8192
                ).use { reader ->
                    reader.lineSequence().forEach { line ->
                        if (!line.isBlank()) {
                            set.add(line.trim().toLong())
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("LocationDataRecorder", "Error reading ignored locations: ${e.message}")
            }
        }
        return set
    }

    /**
     * 去噪过滤：去除三点/四点尖峰、前后间隔都过长的孤立点、短时间内掉头的点以及低精度的折返点，
     * 再按与上一个保留点的最小距离抽稀。时间单位为秒。
     * 返回新的列表，不修改原列表。
     */
    private fun <T> List<T>.filterLocations(
        exclude: Set<Long>,
        timeOf: (T) -> Long,
        latOf: (T) -> Double,
        lonOf: (T) -> Double,
        accOf: (T) -> Float
    ): ArrayList<T> {
        // Below three points no pattern can be checked, so only exclusions are applied and no
        // thinning happens.
        if (size < 3) return filterTo(ArrayList(), { it -> !exclude.contains(timeOf(it)) })

        // Indices to drop, gathered by the four passes below and applied at the end; the passes
        // read the original list, so a marked point can still act as another point's neighbour.
        val spikeIndices = LinkedHashSet<Int>()

        // Triangle pass: a middle point reached or left faster than an accuracy-based limit, with
        // a detour far longer than the direct hop, is a spike. Example: neighbours 10 m apart,
        // spike 500 m out and back in 20 s each way gives 25 m/s, above 15 for accuracy up to 20
        // m; efficiency is 10/1000 = 0.01 < 0.30, so it is dropped.
        for (spikeIdx in 1 until size - 1) {
            val prevPoint = this[spikeIdx - 1]
            val spikePoint = this[spikeIdx]
            val nextPoint = this[spikeIdx + 1]

            val prevTime = timeOf(prevPoint)
            val spikeTime = timeOf(spikePoint)
            val nextTime = timeOf(nextPoint)

            val inTime = abs(spikeTime - prevTime)
            val outTime = abs(nextTime - spikeTime)
            // Duplicate or out-of-order times give no usable speed, so such triples are skipped.
            if (inTime <= 0 || outTime <= 0) continue

            val inDist = distanceMeters(
                latOf(prevPoint),
                lonOf(prevPoint),
                latOf(spikePoint),
                lonOf(spikePoint)
            )
            val outDist = distanceMeters(
                latOf(spikePoint),
                lonOf(spikePoint),
                latOf(nextPoint),
                lonOf(nextPoint)
            )
            val shortcutDist = distanceMeters(latOf(prevPoint), lonOf(prevPoint), latOf(nextPoint), lonOf(nextPoint))

            val speedIn = inDist / inTime.toDouble()
            val speedOut = outDist / outTime.toDouble()

            val acc = accOf(spikePoint)
            // Worse accuracy lowers the speed limit: over 200 m gives 2 m/s, over 100 m gives 8,
            // over 20 m gives 10, otherwise 15.
            val speedThreshold =
                if (acc > 200f) 2.0 else if (acc > 100f) 8.0 else if (acc > 20f) 10.0 else 15.0

            if (speedIn > speedThreshold || speedOut > speedThreshold) {
                val pathLength = inDist + outDist
                if (pathLength > 0) {
                    val efficiency = shortcutDist / pathLength
                    if (efficiency < 0.30) {
                        spikeIndices.add(spikeIdx)
                        Log.w(
                            "LocationDataRecorder",
                            "Detected Triangle Spike: Index $spikeIdx, Acc=$acc, SpIn=${speedIn.toInt()}, SpOut=${speedOut.toInt()}, Eff=${
                                String.format("%.3f", efficiency)
                            }"
                        )
                    }
                }
            }
        }

        // The quad pass runs over points the triangle pass kept. This index list is fixed before
        // the loop, so pairs marked here still appear in later windows.
        val goodIndicesForQuad = (0 until size).filter { it !in spikeIndices }

        if (goodIndicesForQuad.size >= 4) {
            // Both middle points are dropped when the first or last leg is too fast and the
            // four-point path is over three times the direct distance (efficiency below 0.30).
            for (patternIdx in 0 until goodIndicesForQuad.size - 3) {
                val s0 = goodIndicesForQuad[patternIdx]
                val s1 = goodIndicesForQuad[patternIdx + 1]
                val s2 = goodIndicesForQuad[patternIdx + 2]
                val s3 = goodIndicesForQuad[patternIdx + 3]

                val p0 = this[s0]
                val p1 = this[s1]
                val p2 = this[s2]
                val p3 = this[s3]

                val d01 = distanceMeters(latOf(p0), lonOf(p0), latOf(p1), lonOf(p1))
                val d12 = distanceMeters(latOf(p1), lonOf(p1), latOf(p2), lonOf(p2))
                val d23 = distanceMeters(latOf(p2), lonOf(p2), latOf(p3), lonOf(p3))
                val dShortcut = distanceMeters(latOf(p0), lonOf(p0), latOf(p3), lonOf(p3))

                val t01 = abs(timeOf(p1) - timeOf(p0))
                val t23 = abs(timeOf(p3) - timeOf(p2))

                // A zero time gap counts as speed 0, so that leg cannot trigger the test.
                val v1 = if (t01 > 0) d01 / t01 else 0.0
                val v3 = if (t23 > 0) d23 / t23 else 0.0

                val acc1 = accOf(p1)
                val acc2 = accOf(p2)
                val maxAcc = if (acc1 > acc2) acc1 else acc2
                // Limit from the worse of the two middle accuracies; unlike the triangle pass
                // there is no 10 m/s tier.
                val speedThreshold = if (maxAcc > 200f) 2.0 else if (maxAcc > 100f) 8.0 else 15.0

                if (v1 > speedThreshold || v3 > speedThreshold) {
                    val dQuad = d01 + d12 + d23
                    if (dQuad > 0) {
                        val effQuad = dShortcut / dQuad
                        if (effQuad < 0.30) {
                            spikeIndices.add(s1)
                            spikeIndices.add(s2)
                            Log.w(
                                "LocationDataRecorder",
                                "Detected Quad Spike: Indices $s1 & $s2, MaxAcc=$maxAcc, Eff=${
                                    String.format("%.3f", effQuad)
                                }"
                            )
                        }
                    }
                }
            }
        }

        // This pass needs two points after the current one, so it covers indices 1 to size-3 and
        // skips ones already marked.
        for ((idx, curr) in withIndex()) {
            if (idx <= 0 || idx >= size - 2 || idx in spikeIndices) continue

            val prev = this[idx - 1]
            val next = this[idx + 1]
            val afterNext = this[idx + 2]

            val currTime = timeOf(curr)
            val prevTime = timeOf(prev)
            // Measured to the point two ahead, not to the next one.
            val forwardTime = timeOf(afterNext) - currTime

            // Check if the point is in a long gap from both sides
            if (currTime - prevTime > maxGapSeconds && forwardTime > maxGapSeconds) {
                spikeIndices.add(idx)
            } else {
                // Otherwise a near-reversal, with headings differing by over 170 degrees, is
                // dropped when the point two ahead comes within 120 s; headings of 10 and 185
                // degrees differ by 175, so such a point goes.
                val b1 = bearing(latOf(prev), lonOf(prev), latOf(curr), lonOf(curr))
                var diff = abs(bearing(latOf(curr), lonOf(curr), latOf(next), lonOf(next)) - b1)
                // Folds the difference into 0..180: headings of -170 and 175 differ by 345, which
                // folds to 15.
                if (diff > 180) diff = 360 - diff
                if (diff > 170 && forwardTime < 120) {
                    spikeIndices.add(idx)
                }
            }
        }

        // Very rough points (accuracy over 2000 m) are dropped at any turn sharper than 135
        // degrees, with no time check, including indices the previous pass skipped.
        for (idx in 1 until size - 1) {
            val prev = this[idx - 1]
            val curr = this[idx]
            val next = this[idx + 1]

            if (accOf(curr) > 2000f) {
                val b1 = bearing(latOf(prev), lonOf(prev), latOf(curr), lonOf(curr))
                val b2 = bearing(latOf(curr), lonOf(curr), latOf(next), lonOf(next))
                var diff = abs(b1 - b2)
                if (diff > 180) diff = 360 - diff
                if (diff > 135) {
                    spikeIndices.add(idx)
                }
            }
        }

        // Applies all marks plus the caller's exclusions, matched by second timestamp.
        val filtered = filterIndexedTo(ArrayList()) { idx, it ->
            idx !in spikeIndices && timeOf(it) !in exclude
        }

        val vecFiltered = ArrayList<T>()
        // filterIndexedTo adds each kept element before testing the next, so vecFiltered.last() is
        // the last point kept; the first point is always kept, so last() never runs on an empty
        // list.
        filtered.filterIndexedTo(vecFiltered) { idx, pt ->
            if (idx == 0) true
            else vecFiltered.last().let { lastKept ->
                val d = distanceMeters(
                    latOf(lastKept),
                    lonOf(lastKept),
                    latOf(pt),
                    lonOf(pt)
                )
                // Points closer than the threshold to the last kept one are thinned out. In
                // running mode the threshold grows with speed: 30 m in 10 s is 3 m/s, sqrt(12)·5 ≈
                // 17.3, giving ≈ 37.3 m, so that point is dropped, whereas the plain 20 m
                // threshold keeps it.
                var thr = 20.0
                if (runningMode) {
                    val dt = timeOf(pt) - timeOf(lastKept)
                    thr = 20.0 + sqrt((if (dt > 0) d / dt else 0.0) * 4) * 5
                }
                d >= thr
            }
        }

        return vecFiltered
    }

    companion object {
        @Volatile
        private var instance: LocationDataRecorder? = null

        fun getInstance(context: Context): LocationDataRecorder {
            return instance ?: synchronized(this) {
                instance ?: LocationDataRecorder(context.applicationContext).also { instance = it }
            }
        }

        @JvmStatic
        fun isLocationFile(file: File): Boolean {
            // Accepts only names of the form <number>.csv; the _ignored and _raw files are
            // rejected, as is any name whose stem is not a Long.
            return file.isFile && file.name.endsWith(".csv") && !file.name.endsWith("_raw.csv")
                    && !file.name.endsWith("_ignored.csv") && file.name.substringBefore(".csv").toLongOrNull() != null
        }

        /**
         * Returns the local day containing currentTime (milliseconds) as [start, end) in seconds,
         * from midnight to the next midnight. Adding a calendar day, not 86400 s, gives the right
         * end on days of 23 or 25 hours.
         */
        fun dayRange(currentTime: Long): Pair<Long, Long> {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = currentTime
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            val startTime = calendar.timeInMillis / 1000
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val endTime = calendar.timeInMillis / 1000

            return Pair(startTime, endTime)
        }

        /**
         * The start-of-day second serves as the day's key and file name.
         */
        fun dayKey(timestamp: Long): Long {
            return dayRange(timestamp).first
        }

        /**
         * Metres between the two points, from Location.distanceTo.
         */
        fun distanceMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val loc1 = Location("").apply {
                latitude = lat1
                longitude = lon1
            }
            val loc2 = Location("").apply {
                latitude = lat2
                longitude = lon2
            }
            return loc1.distanceTo(loc2).toDouble()
        }

        /**
         * Initial great-circle bearing from the first point to the second, in degrees from -180 to
         * 180, with 0 north and 90 east; callers fold differences into 0..180.
         */
        fun bearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val φ1 = Math.toRadians(lat1)
            val φ2 = Math.toRadians(lat2)
            val λ1 = Math.toRadians(lon1)
            val λ2 = Math.toRadians(lon2)
            val y = sin(λ2 - λ1) * cos(φ2)
            val x = cos(φ1) * sin(φ2) - sin(φ1) * cos(φ2) * cos(λ2 - λ1)
            return Math.toDegrees(atan2(y, x))
        }
    }
}
