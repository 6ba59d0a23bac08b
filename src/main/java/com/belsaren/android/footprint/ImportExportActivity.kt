/*
 * Imports location track files (CSV or GPX) into the app's data and exports stored plus
 * current-session locations as a CSV file, with Compose dialogs showing progress and results.
 * Imports start from the file picker or from a VIEW/SEND intent, go through handleImportFile,
 * which decides between GPX and CSV, then run a parser on an IO coroutine and end in
 * showImportResult. Export starts from a CreateDocument picker; handleExportFile merges Realm
 * records with LocationDataRecorder's live locations by time and writes one row each. The
 * mutableStateOf fields are the state shared between the workers and the dialogs, and workers
 * update them only through withContext(Dispatchers.Main).
 */
package com.belsaren.android.footprint

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.ImportProgressDialog
import com.belsaren.android.footprint.ui.components.ImportResultDialog
import com.belsaren.android.footprint.ui.components.importExportScreen
import com.belsaren.android.footprint.utils.CsvDataParser
import com.belsaren.android.footprint.utils.GpxDataParser
import io.realm.kotlin.query.Sort
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportExportActivity : BaseActivity() {

    // ── 状态 ──────────────────────────────────────────────────────────
    private val loading       = mutableStateOf(false)
    /**
     * These holders are read inside setContent, so each write recomposes the progress or result
     * dialog; the code here writes them only on the main thread.
     */
    private val progressMessage = mutableStateOf("")
    /**
     * A null value is passed straight to ImportProgressDialog when no fraction can be computed,
     * for example when the row total is unknown or export is still reading.
     */
    private val progress      = mutableStateOf<Float?>(null)
    /**
     * Set true only by showResult and set false only by the result dialog's confirm callback, so a
     * result stays on screen until the user dismisses it.
     */
    private val resultVisible = mutableStateOf(false)
    private val resultSuccess = mutableStateOf(false)
    private val resultTitle   = mutableStateOf("")
    private val resultMessage = mutableStateOf("")

    companion object {

        // The flag lives in the companion, so every instance of this activity shares it, and
        // @Volatile makes a write on one thread visible to readers on other threads.
        @Volatile
        private var active: Boolean = false

        // Becomes true in onResume and false only in onDestroy, so it stays true while the
        // activity is paused or stopped.
        fun isActive(): Boolean = active

        fun setActive(value: Boolean) {
            active = value
        }

    }
    // ── 导入 ──────────────────────────────────────────────────────────

    private suspend fun handleCsvImport(uri: Uri) {
        // Runs on the IO coroutine started by handleImportFile, so every UI update below switches
        // to Main first.
        val parser = CsvDataParser(this@ImportExportActivity)

        val progressCallback = object : CsvDataParser.ProgressCallback {
            override suspend fun onProgress(
                processedRows: Int, totalRows: Int,
                successRows: Int, errorRows: Int, duplicateRows: Int,
                currentBatch: Int, totalBatches: Int
            ) {
                withContext(Dispatchers.Main) {
                    // Example: 250 of 1000 rows gives 0.25; an estimate that is too low, such as
                    // 1200 of 1000, is clamped to 1.0; a total of 0 gives null, which shows
                    // indeterminate progress.
                    val pct = if (totalRows > 0) (processedRows.toFloat() / totalRows).coerceAtMost(1f) else null
                    setProgress(pct)
                    val msg = buildString {
                        append("${getString(R.string.import_parsing_data)}\n")
                        append(getString(R.string.import_processed, processedRows))
                        // The estimated total is shown only when the parser knows one, matching
                        // the null-progress case above.
                        if (totalRows > 0) append(getString(R.string.import_total_estimated, totalRows))
                        append("\n")
                        append(getString(R.string.import_success_count, successRows))
                        if (duplicateRows > 0) append(getString(R.string.import_duplicate_count, duplicateRows))
                        if (errorRows > 0) append(getString(R.string.import_error_count, errorRows))
                        append("\n${getString(R.string.import_batch, currentBatch)}")
                        if (totalBatches > 0) append(getString(R.string.import_batch_total, totalBatches))
                    }
                    setProgressMessage(msg)
                }
            }

            // Batch completion is ignored; all progress shown comes from onProgress.
            override suspend fun onBatchCompleted(batchNumber: Int, batchSize: Int) {}
        }

        // The initial message is posted before parsing begins, so the dialog never shows stale
        // text from an earlier run.
        withContext(Dispatchers.Main) {
            setProgressMessage(getString(R.string.import_parsing_data))
            setProgress(0f)
        }

        // Suspends this IO coroutine until the whole file is parsed; anything it throws reaches
        // the catch in handleImportFile.
        val result = parser.parseCSVFileStreaming(uri, progressCallback)
        withContext(Dispatchers.Main) {
            // The CSV result carries no filtered count, so zero is passed as skippedRows.
            showImportResult(result.success, result.error,
                result.totalLines, result.successCount, result.duplicateCount, 0)
        }
    }

    @Throws(IOException::class)
    private suspend fun handleGpxImport(uri: Uri) {
        val gpxParser = GpxDataParser(this@ImportExportActivity)

        // The GPX parser takes the same callback interface as the CSV parser, with the same
        // clamped fraction rule.
        val progressCallback = object : CsvDataParser.ProgressCallback {
            override suspend fun onProgress(
                processedRows: Int, totalRows: Int,
                successRows: Int, errorRows: Int, duplicateRows: Int,
                currentBatch: Int, totalBatches: Int
            ) {
                withContext(Dispatchers.Main) {
                    val pct = if (totalRows > 0) (processedRows.toFloat() / totalRows).coerceAtMost(1f) else null
                    setProgress(pct)
                    setProgressMessage(
                        getString(R.string.import_parsing_gpx) +
                            getString(R.string.import_processed_points, processedRows) +
                            getString(R.string.import_success_imported, successRows)
                    )
                }
            }

            override suspend fun onBatchCompleted(batchNumber: Int, batchSize: Int) {}
        }

        // Progress is not reset here and keeps the 0f that handleImportFile set until the first
        // callback.
        withContext(Dispatchers.Main) { setProgressMessage(getString(R.string.import_parsing_structure)) }

        val gpxResult = gpxParser.parseGpxFileStreaming(uri, progressCallback)
        withContext(Dispatchers.Main) {
            // filteredCount becomes skippedRows, so a GPX file whose points were all filtered
            // still counts as having data in showImportResult.
            showImportResult(gpxResult.success, gpxResult.errorMessage,
                gpxResult.totalCount, gpxResult.successCount, gpxResult.duplicateCount, gpxResult.filteredCount)
        }
    }

    private fun showImportResult(
        success: Boolean,
        errorMessage: String?,
        totalRows: Int,
        successRows: Int,
        duplicateRows: Int,
        skippedRows: Int
    ) {
        // Called on Main; a parser failure hides the progress dialog and shows the parser's
        // message, or a generic unknown-error text when that is null.
        if (!success) {
            setLoading(false)
            showResult(
                getString(R.string.import_failed_title),
                errorMessage ?: getString(R.string.webdav_error_unknown),
                success = false
            )
            return
        }
        // Example: GPX with 0 imported, 0 duplicates and 5 filtered passes this check; CSV with 0
        // imported and 0 duplicates fails, because its skipped count is always 0.
        if (successRows == 0 && duplicateRows == 0 && skippedRows == 0) {
            setLoading(false)
            showResult(getString(R.string.import_failed_title),
                getString(R.string.import_error_no_valid_data), success = false)
            return
        }

        // Reset to 0 again after a successful import, as it already was before import began in
        // handleImportFile.
        PrefsStore.getSharedInstance().lastCityDataParsedTime = 0L
        setProgressMessage(getString(R.string.import_complete))
        setProgress(1f)
        setLoading(false)

        val msg = buildString {
            append(getString(R.string.import_result_total, totalRows))
            append(getString(R.string.import_result_success, successRows))
            if (duplicateRows > 0) append(getString(R.string.import_result_skipped, duplicateRows))
            // On success the message reports duplicates as skipped, leaves out skippedRows, and
            // still appends any error text the parser returned.
            if (errorMessage != null) append(getString(R.string.import_result_errors, errorMessage))
        }
        showResult(getString(R.string.import_success_title), msg, success = true)
    }

    // ── ActivityResult Contracts ──────────────────────────────────────

    private val importLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { handleImportFile(it) }
    }

    /**
     * The callback runs on the main thread; a null uri means the user cancelled and nothing
     * happens.
     */
    private val exportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/csv")
    ) { uri ->
        uri?.let { exportData ->
            setLoading(true)
            setProgressMessage(getString(R.string.export_generating))
            // Progress stays indeterminate until the first 1000 rows have been written.
            setProgress(null)
            handleExportFile(exportData)
        }
    }

    /**
     * Writes Compose state directly, so it must be called on the main thread, as both the picker
     * callback and handleIntent do.
     */
    internal fun handleImportFile(uri: Uri) {
        PrefsStore.getSharedInstance().lastCityDataParsedTime = 0L

        val contentResolver = contentResolver
        // Three independent checks (MIME type, path, full URI string); any one match marks the
        // file as GPX.
        val mimeType: String? = contentResolver.getType(uri)
        Log.e("ImportExportActivity", "uri = $uri")
        var isGpx = false

        if (mimeType != null && mimeType.contains("gpx")) isGpx = true
        if (uri.path?.endsWith(".gpx", ignoreCase = true) == true) isGpx = true
        if (uri.toString().endsWith(".gpx", ignoreCase = true)) isGpx = true

        if (!isGpx) {
            try {
                // Reached only for URIs that carry no extension, such as content URIs; use closes
                // the cursor, and a failed query only logs, leaving the file treated as CSV.
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (nameIndex != -1) {
                            val name = cursor.getString(nameIndex)
                            Log.d("ImportExportActivity", "Import file display name: $name")
                            // Example: a content URI ending in a numeric id whose display name is
                            // track.gpx is imported as GPX.
                            if (name != null && name.endsWith(".gpx", ignoreCase = true)) isGpx = true
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("ImportExportActivity", "Failed to query file name: ${e.message}")
            }
        }

        setLoading(true)
        setProgressMessage(if (isGpx) getString(R.string.import_reading_gpx) else getString(R.string.import_reading_file))
        setProgress(0f)

        // The coroutine belongs to lifecycleScope, so destroying the activity cancels an import in
        // progress.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                if (isGpx) handleGpxImport(uri) else handleCsvImport(uri)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    showResult(getString(R.string.import_failed_title),
                        getString(R.string.import_error_prefix) + (e.message ?: ""), success = false)
                }
            }
        }
    }

    // ── 导出 ──────────────────────────────────────────────────────────

    private fun handleExportFile(uri: Uri) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // openOutputStream can return null, which is reported with a short toast instead
                // of an exception.
                val outputStream = contentResolver.openOutputStream(uri)
                if (outputStream == null) {
                    withContext(Dispatchers.Main) {
                        setLoading(false)
                        Toast.makeText(
                            this@ImportExportActivity,
                            getString(R.string.export_error_open_file),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    return@launch
                }
                // use closes the stream both after the last row and when an exception escapes to
                // the catch below.
                outputStream.use { stream ->
                    stream.write(
                        "dataTime,locType,longitude,latitude,heading,accuracy,speed,distance,isBackForeground,stepType,altitude\n"
                            .toByteArray()
                    )
                    withContext(Dispatchers.Main) {
                        setProgressMessage(getString(R.string.export_reading_data))
                    }

                    // TRUEPREDICATE matches every record, and sorting by dataTime ascending is
                    // required for the merge loop below.
                    val dbData = RealmModelManager.getInstance(this@ImportExportActivity).realm
                        .query(StepDataRealmModel::class, "TRUEPREDICATE")
                        .sort("dataTime", Sort.ASCENDING)
                        .find()
                    val dbCount = dbData.size
                    withContext(Dispatchers.Main) {
                        setProgressMessage(getString(R.string.export_reading_today))
                    }

                    // Live locations are converted into unsaved model objects; time is in
                    // milliseconds and divided by 1000, for example 12345678 becomes 12345
                    // seconds.
                    val todayData = LocationDataRecorder.getInstance(this@ImportExportActivity)
                        .getLocationsNow()
                        .map { location ->
                            val dataTime = location.time / 1000
                            StepDataRealmModel().apply {
                                this.dataTime = dataTime
                                latitude = location.latitude
                                longitude = location.longitude
                                heading = location.bearing.toDouble()
                                hAccuracy = location.accuracy.toDouble()
                                speed = location.speed.toDouble()
                                distance = 0.0
                                altitude = location.altitude
                            }
                        }
                        .sortedBy { it.dataTime }

                    // Counts both lists in full, so shared timestamps make the total larger than
                    // the rows written. Example: 3 stored and 2 live rows with one shared second
                    // give a total of 5 but only 4 exported.
                    val totalCount = dbCount + todayData.size
                    var exportedCount = 0
                    val dbIterator = dbData.iterator()
                    val todayIterator = todayData.iterator()
                    // Both cursors are primed with their first element; null marks an exhausted
                    // source.
                    var dbItem: StepDataRealmModel? = if (dbIterator.hasNext()) dbIterator.next() else null
                    var todayItem: StepDataRealmModel? = if (todayIterator.hasNext()) todayIterator.next() else null

                    // 按时间合并数据库记录与今日定位，时间相同时写今日数据并同时跳过数据库记录
                    while (dbItem != null || todayItem != null) {
                        val item: StepDataRealmModel
                        if (dbItem != null && todayItem != null) {
                            // With equal timestamps only one element of each source is consumed,
                            // so a second stored row with the same second is compared again and
                            // can still be written.
                            if (dbItem.dataTime < todayItem.dataTime) {
                                item = dbItem
                                dbItem = if (dbIterator.hasNext()) dbIterator.next() else null
                            } else if (dbItem.dataTime > todayItem.dataTime) {
                                item = todayItem
                                todayItem = if (todayIterator.hasNext()) todayIterator.next() else null
                            } else {
                                item = todayItem
                                todayItem = if (todayIterator.hasNext()) todayIterator.next() else null
                                dbItem = if (dbIterator.hasNext()) dbIterator.next() else null
                            }
                        } else if (dbItem != null) {
                            item = dbItem
                            dbItem = if (dbIterator.hasNext()) dbIterator.next() else null
                        } else {
                            // The !! holds because the loop condition guarantees at least one
                            // item, and the branch above already handled a non-null dbItem.
                            item = todayItem!!
                            todayItem = if (todayIterator.hasNext()) todayIterator.next() else null
                        }

                        // Locale.US keeps the decimal point as '.' on every device locale;
                        // locType, isBackForeground and stepType are always written as 0.
                        stream.write(
                            String.format(
                                Locale.US,
                                "%d,%d,%.6f,%.6f,%.6f,%.6f,%.6f,%.6f,%d,%d,%.6f\n",
                                item.dataTime,
                                0,
                                item.longitude,
                                item.latitude,
                                item.heading,
                                item.hAccuracy,
                                item.speed,
                                item.distance,
                                0,
                                0,
                                item.altitude
                            ).toByteArray()
                        )
                        exportedCount++
                        if (exportedCount % 1000 == 0) {
                            val exportProgress = if (totalCount > 0) exportedCount.toFloat() / totalCount else 0f
                            withContext(Dispatchers.Main) {
                                setProgress(exportProgress)
                                setProgressMessage(getString(R.string.export_progress_prefix) + exportedCount)
                            }
                        }
                    }

                    withContext(Dispatchers.Main) {
                        setProgressMessage(getString(R.string.export_complete))
                        setProgress(1f)
                        // delay suspends rather than blocks, keeping the finished dialog visible
                        // for one second before it closes.
                        delay(1000L)
                        setLoading(false)
                        Toast.makeText(
                            this@ImportExportActivity,
                            getString(R.string.export_success_msg, exportedCount),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } catch (e: Exception) {
                // Covers failures from opening the stream, the Realm query, and every write.
                Log.e("ImportExportActivity", "导出失败", e)
                withContext(Dispatchers.Main) {
                    setLoading(false)
                    Toast.makeText(
                        this@ImportExportActivity,
                        getString(R.string.export_failed_prefix) + (e.message ?: ""),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    // ── Intent填充 ────────────────────────────────────────────────────

    private fun handleIntent(intent: Intent) {
        val action = intent.action
        val type   = intent.type

        // VIEW intents carry the file in data, while SEND intents carry it in EXTRA_STREAM; a
        // missing URI does nothing.
        if (Intent.ACTION_VIEW == action) {
            val uri = intent.data
            if (uri != null) { handleImportFile(uri); return }
        } else if (Intent.ACTION_SEND == action) {
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            if (uri != null) handleImportFile(uri)
        }
    }

    // ── Setter ───────────────────────────────────────────────────────

    private fun setProgress(value: Float?)     { progress.value = value }
    private fun setProgressMessage(msg: String) { progressMessage.value = msg }
    private fun setLoading(value: Boolean)      { loading.value = value }

    /**
     * Visibility is set after the content fields, so the dialog shows the new title and message
     * once visible.
     */
    private fun showResult(title: String, message: String, success: Boolean) {
        resultSuccess.value = success
        resultTitle.value   = title
        resultMessage.value = message
        resultVisible.value = true
    }

    // ── Lifecycle ────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate builds the window; types 0, 5 and 7
        // choose Theme_FootPrint, all others the Light variant, and a failed preferences read
        // falls back to Theme_FootPrint.
        val themeResId = try {
            val decorationType = PrefsStore.getSharedInstance().mapDisplayType
            when (decorationType) {
                0, 5, 7 -> R.style.Theme_FootPrint
                else -> R.style.Theme_FootPrint_Light
            }
        } catch (e: Exception) {
            R.style.Theme_FootPrint
        }
        setTheme(themeResId)
        super.onCreate(savedInstanceState)
        // The launching intent is handled here on first creation only. Intents delivered to an
        // existing instance arrive through onNewIntent.
        if (savedInstanceState == null) handleIntent(intent)

        setContent {
            // Export suggests a name built from pattern yyyyMMdd_HHmmss, while import accepts any
            // type because GPX or CSV is decided afterwards from the URI.
            importExportScreen(
                onNavigateBack = { finish() },
                onExport       = {
                    val dateStr = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
                    exportLauncher.launch("footprint_$dateStr.csv")
                },
                onImport       = { importLauncher.launch("*/*") }
            )
            // Both dialogs are composed on every pass and show or hide only through their visible
            // state.
            ImportProgressDialog(
                visible  = loading.value,
                title    = getString(R.string.import_processing_title),
                message  = progressMessage.value,
                progress = progress.value
            )
            ImportResultDialog(
                visible          = resultVisible.value,
                isSuccess        = resultSuccess.value,
                title            = resultTitle.value,
                message          = resultMessage.value,
                onConfirm        = { resultVisible.value = false }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        setActive(true)
    }

    /**
     * Clears the shared flag that onResume set.
     */
    override fun onDestroy() {
        super.onDestroy()
        setActive(false)
    }

    /**
     * Lets an instance that is already running import a file delivered by a later VIEW or SEND
     * intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
}
