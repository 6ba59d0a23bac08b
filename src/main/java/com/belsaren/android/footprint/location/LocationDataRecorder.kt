package com.belsaren.android.footprint.location

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.util.Log
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Process-wide singleton that reads a day's track from the CSV files and Realm, caches one merged
 * day, and moves older CSV files into Realm.
 */
class LocationDataRecorder private constructor(private val context: Context) {

    companion object {
        @Volatile private var instance: LocationDataRecorder? = null

        fun getInstance(context: Context): LocationDataRecorder {
            // Double-checked locking. @Volatile makes a published instance visible to other
            // threads without taking the lock.
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the singleton never holds on to an
                // Activity.
                instance ?: LocationDataRecorder(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    // Margin in seconds added around a day when selecting the track files to read
    private val sixMinuteInSeconds = 6 * 60L

    /**
     * Merged, unfiltered points of one day. Read and written only while holding the lock on this
     * object.
     */
    private var buffer: MutableList<Location>? = null
    /**
     * Day start in seconds that the buffer belongs to.
     */
    private var bufferDay: Long = 0

    /**
     * Returns the filtered track points of the day containing [timeInMillis],
     * merged from the CSV files and Realm. The merged day is cached.
     */
    suspend fun getLocationsDaily(timeInMillis: Long): List<Location> = withContext(Dispatchers.IO) {
        val (dayStart, dayEnd) = dayRange(timeInMillis)

        // Copies under the lock, so a concurrent replacement or clearBuffer cannot change the list
        // being filtered.
        val cached = synchronized(this@LocationDataRecorder) {
            val current = buffer
            if (bufferDay == dayStart && current != null) current.toList() else null
        }
        if (cached != null) {
            // The cache holds unfiltered points and filtering runs on every read, so changes to
            // the excluded point times apply even on a cache hit.
            return@withContext filterTrackPoints(
                cached,
                excludedPointTimes(),
                { it.time / 1000 },
                { it.latitude },
                { it.longitude },
                { it.accuracy }
            )
        }

        // 1. Get locations from text files via range filter
        val exportDir = context.getExternalFilesDir(null)
        val textFileLocations: List<Location> = if (exportDir != null) {
            // File selection is widened by six minutes on each side (dayStart - 360 to dayEnd +
            // 360). The points are then clipped exactly to the day below.
            val allTrackFiles = exportDir.listFiles(TrackFileInRangeFilter(this@LocationDataRecorder, dayStart - sixMinuteInSeconds, sixMinuteInSeconds + dayEnd)) ?: emptyArray()
            val locations = mutableListOf<Location>()
            for (file in allTrackFiles) {
                val rawLocs = readLocationsFile(file.name)
                // Location.time is in milliseconds, while the day bounds are seconds. The range is
                // half-open, so a point at dayEnd belongs to the next day.
                locations.addAll(rawLocs.filter { it.time / 1000 in dayStart until dayEnd })
            }
            locations
        } else {
            emptyList()
        }

        // 2. Get locations from Realm database
        val realmLocations = mutableListOf<Location>()
        val realm = RealmModelManager.getInstance().realm
        // dataTime is stored in seconds. This uses the same half-open range as the files.
        val results = realm.query<StepDataRealmModel>(
            "dataTime >= $0 && dataTime < $1",
            dayStart,
            dayEnd
        )
            .sort("dataTime", Sort.ASCENDING)
            .find()

        for (model in results) {
            val loc = Location("")
            // Seconds back to milliseconds for Location.
            loc.time = model.dataTime * 1000
            loc.latitude = model.latitude
            loc.longitude = model.longitude
            loc.accuracy = model.hAccuracy.toFloat()
            loc.speed = model.speed.toFloat()
            loc.bearing = model.heading.toFloat()
            loc.altitude = model.altitude

            // The transport mode travels in the extras because Location has no field for it.
            val extras = Bundle().apply {
                putInt("transportWay", model.transportWay)
            }
            loc.extras = extras
            realmLocations.add(loc)
        }

        // 3. Merge and deduplicate
        val mergedMap = mutableMapOf<Long, Location>()

        // Add realm locations
        for (loc in realmLocations) {
            // Keyed by whole second, so two points within the same second collapse into one.
            mergedMap[loc.time / 1000] = loc
        }

        // Add text file locations
        for (loc in textFileLocations) {
            // File points are added after Realm points, so the file point wins when both share a
            // second.
            mergedMap[loc.time / 1000] = loc
        }

        // Ascending by second, so the result is in time order whatever order the sources had.
        val finalLocations = mergedMap.entries.sortedBy { it.key }.map { it.value }

        synchronized(this@LocationDataRecorder) {
            // The cache gets its own copy of the list.
            this@LocationDataRecorder.buffer = finalLocations.toMutableList()
            this@LocationDataRecorder.bufferDay = dayStart
        }

        filterTrackPoints(
            finalLocations,
            excludedPointTimes(),
            { it.time / 1000 },
            { it.latitude },
            { it.longitude },
            { it.accuracy }
        )
    }

    /**
     * Moves the given track files (except today's) into Realm and deletes them afterwards.
     */
    private fun saveAllLocation(allDataFiles: List<File>, todayFileName: String) {
        // Fire-and-forget: this returns before any file is migrated.
        CoroutineScope(Dispatchers.IO).launch {
            for (file in allDataFiles) {
                // Today's file is skipped because it is still being appended to.
                if (file.name == todayFileName) continue
                try {
                    val models = ArrayList<StepDataRealmModel>()
                    file.useLines(Charsets.UTF_8) { lines ->
                        // The first line is the CSV header
                        for (line in lines.drop(1)) {
                            val parts = line.split(",")
                            // Rows with fewer than 10 columns are skipped. The 11th column
                            // (transportWay) is optional and becomes -1 when missing or not a
                            // number.
                            if (parts.size >= 10) {
                                val timestamp = parts[0].toLongOrNull()
                                if (timestamp != null) {
                                    val calendar = Calendar.getInstance()
                                    // The CSV timestamp is in seconds. The year and day fields
                                    // follow the device's default time zone.
                                    calendar.timeInMillis = 1000 * timestamp
                                    val model = StepDataRealmModel()
                                    model.dataTime = timestamp
                                    // Unparsable numeric columns become 0.0 instead of dropping
                                    // the row.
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

                    // A file with no usable rows is deleted without writing anything.
                    if (models.isEmpty()) {
                        LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移 - 空文件安全删除: ${file.name}")
                        file.delete()
                        continue
                    }

                    // No manual exclusions apply during migration.
                    val filtered = filterTrackPoints(
                        models,
                        emptySet(),
                        { it.dataTime },
                        { it.latitude },
                        { it.longitude },
                        { it.hAccuracy.toFloat() }
                    )
                    models.clear()
                    models.addAll(filtered)

                    // Recompute the distance to the previous point after filtering
                    models.forEachIndexed { index, model ->
                        if (index > 0) {
                            // The first point keeps the distance read from the file. Every later
                            // point gets the distance to the point before it in the filtered list.
                            val previous = models[index - 1]
                            model.distance = calculateDistance(
                                previous.latitude,
                                previous.longitude,
                                model.latitude,
                                model.longitude
                            )
                        }
                    }

                    // Filtering may remove every point. The file is then still deleted below.
                    if (models.isNotEmpty()) {
                        RealmModelManager.getInstance(context).saveStepDataList(models)
                    }

                    // Deletion comes only after saving returns without throwing. Any exception
                    // skips the delete, so the file is tried again on a later migration.
                    if (file.delete()) {
                        LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移成功 - 已存入 Realm (${models.size}个点) 并删除文件: ${file.name}")
                    } else {
                        LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移警告 - 已存入 Realm (${models.size}个点) 但删除文件失败: ${file.name}")
                    }
                } catch (e: Exception) {
                    // A failure affects only this file, and the loop goes on with the next one.
                    LocalLogManager.getInstance(context).writeLogAsync("历史轨迹迁移失败 - 文件: ${file.name}, 错误: ${e.message}")
                    Log.e("LocationDataRecorder", "Error saving history file ${file.name} to Realm: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Sets transportWay (column index 10) in today's CSV for rows whose second-based timestamp
     * lies in startTime..endTime, both ends inclusive.
     */
    suspend fun updateTransportWayInFile(startTime: Long, endTime: Long, mode: Int) {
        withContext(Dispatchers.IO) {
            val dayKey = dayKey(Date().time)
            val fileName = "$dayKey.csv"
            val file = File(context.getExternalFilesDir(null), fileName)
            if (!file.exists()) {
                Log.w("LocationDataRecorder", "updateTransportWayInFile: File not found $fileName")
                return@withContext
            }

            // Rows are written to a temporary file that then replaces the original, so a failure
            // while writing leaves the original untouched.
            val tempFile = File(context.getExternalFilesDir(null), "$fileName.tmp")
            try {
                file.bufferedReader(Charsets.UTF_8).use { reader ->
                    tempFile.bufferedWriter(Charsets.UTF_8).use { writer ->
                        val header = reader.readLine()
                        if (header != null) {
                            writer.write(header)
                            writer.newLine()
                        }

                        // Blank lines are dropped from the rewritten file.
                        reader.forEachLine { line ->
                            if (line.isNotBlank()) {
                                val parts = line.split(",").toMutableList()
                                if (parts.size >= 10) {
                                    // An unparsable timestamp counts as 0, which falls outside any
                                    // range that does not include 0.
                                    val point = parts[0].toLongOrNull() ?: 0L
                                    if (point in startTime..endTime) {
                                        if (parts.size >= 11) {
                                            // Columns after index 10 are kept.
                                            parts[10] = mode.toString()
                                        } else {
                                            while (parts.size < 10) {
                                                parts.add("0")
                                            }
                                            // A 10-column row gets the mode appended as its 11th
                                            // column.
                                            parts.add(mode.toString())
                                        }
                                        writer.write(parts.joinToString(","))
                                        writer.newLine()
                                    } else {
                                        writer.write(line)
                                        writer.newLine()
                                    }
                                } else {
                                    // Keep un-formatted or malformed lines as is
                                    writer.write(line)
                                    writer.newLine()
                                }
                            }
                        }
                    }
                }

                if (tempFile.renameTo(file)) {
                    // The cached day may contain the old modes, so it is discarded.
                    clearBuffer()
                    Log.d("LocationDataRecorder", "updateTransportWayInFile: Updated CSV transportWay for range $startTime-$endTime to $mode")
                } else {
                    // Falls back to deleting the original first, for when rename will not
                    // overwrite an existing file.
                    if (file.delete() && tempFile.renameTo(file)) {
                        clearBuffer()
                        Log.d("LocationDataRecorder", "updateTransportWayInFile: Updated CSV (with delete) successfully")
                    } else {
                        Log.e("LocationDataRecorder", "updateTransportWayInFile: Failed to update CSV file")
                    }
                }
            } catch (e: Exception) {
                Log.e("LocationDataRecorder", "updateTransportWayInFile Error: ${e.message}")
            } finally {
                // Removes a leftover temporary file on every outcome. After a successful rename it
                // no longer exists.
                if (tempFile.exists()) {
                    tempFile.delete()
                }
            }
        }
    }
}
