/*
 * Drives the photo data page. File pickers, registered as activity-result launchers, hand the
 * chosen Uri to a coroutine that writes or reads CSV rows. The Compose state fields tie these
 * coroutines to the screen: the two busy flags show the progress dialog, progress and progressText
 * fill it, and the result fields open the outcome dialog. Each handler clears its busy flag in
 * finally, so the progress dialog closes after success and after failure alike.
 */
package com.belsaren.android.footprint.ui.components

import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.belsaren.android.footprint.BaseActivity
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.getAllPhotoDataSorted
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.AppTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 照片数据页：从相册导入照片位置，导出照片数据到文件，从文件导入，清除照片数据。
 * 文件为 CSV：dataTime,year,month,day,dayOfThisYear,longitude,latitude,altitude,hAccuracy,vAccuracy,course,speed
 */
class PhotoImportActivity : BaseActivity() {

    /**
     * The launcher callbacks set these flags before the coroutine starts, so the progress dialog
     * appears at once.
     */
    val exporting = mutableStateOf(false)
    val importing = mutableStateOf(false)
    /**
     * Import progress as a fraction from 0 to 1, with its caption; export passes no fraction.
     */
    val progressText = mutableStateOf("")
    val progress = mutableStateOf(0f)
    /**
     * Result dialog state: a null title means the dialog is hidden, and confirming resets it to
     * null.
     */
    private val resultTitle = mutableStateOf<String?>(null)
    private val resultMessage = mutableStateOf("")
    private val resultSuccess = mutableStateOf(false)

    /**
     * The picker returns null when cancelled, and then nothing runs.
     */
    private val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("text/csv")) { uri ->
        if (uri != null) {
            exporting.value = true
            lifecycleScope.launch { handleExportPhotoFile(uri) }
        }
    }

    private val importLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            importing.value = true
            progressText.value = getString(R.string.import_reading_file)
            progress.value = 0f
            lifecycleScope.launch { handleImportPhotoFile(uri) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme(false, false) {
                // The suggested export name ends with the current local day in yyyyMMdd form.
                PhotoImportScreen(
                    onBackClick = { finish() },
                    onExportClick = {
                        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
                        exportLauncher.launch("footprint_photos_$day.csv")
                    },
                    onImportFromFileClick = { importLauncher.launch(arrayOf("text/*", "application/octet-stream")) },
                    // The screen treats this flag as "a file import or export is running".
                    enableScreenshotImport = exporting.value || importing.value
                )
                // When both flags are set, export supplies the title. No progress value is passed
                // while exporting.
                ImportProgressDialog(
                    visible = importing.value || exporting.value,
                    title = getString(if (exporting.value) R.string.exporting_photos else R.string.import_processing_title),
                    message = progressText.value,
                    progress = if (importing.value) progress.value else null
                )
                ImportResultDialog(
                    visible = resultTitle.value != null,
                    isSuccess = resultSuccess.value,
                    title = resultTitle.value ?: "",
                    message = resultMessage.value,
                    onConfirm = { resultTitle.value = null }
                )
            }
        }
    }

    /**
     * Writes HEADER and then one comma-joined line per photo, with the fields in header order. A
     * null stream throws, and the exception lands in the failure dialog.
     */
    private suspend fun handleExportPhotoFile(uri: Uri) {
        try {
            // The photo list is loaded before switching dispatchers; only the file write runs on
            // IO.
            val photos = RealmModelManager.getInstance(this).getAllPhotoDataSorted()
            withContext(Dispatchers.IO) {
                // use closes the writer, and with it the stream, even when a write throws.
                contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { writer ->
                    writer.write(HEADER)
                    writer.newLine()
                    photos.forEach { p ->
                        writer.write(
                            listOf(p.dataTime, p.year, p.month, p.day, p.dayOfThisYear, p.longitude, p.latitude,
                                p.altitude, p.hAccuracy, p.vAccuracy, p.course, p.speed).joinToString(",")
                        )
                        writer.newLine()
                    }
                } ?: throw IllegalStateException(getString(R.string.export_error_open_file))
            }
            // photos.size is the number of data rows written, not counting the header.
            showResult(true, getString(R.string.export_complete), getString(R.string.export_success_msg, photos.size))
        } catch (e: Exception) {
            showResult(false, getString(R.string.export_complete), getString(R.string.export_failed_msg, e.message ?: ""))
        } finally {
            // Runs on every path, clearing the busy flag.
            exporting.value = false
        }
    }

    private suspend fun handleImportPhotoFile(uri: Uri) {
        try {
            // The whole file is read into memory on IO before any parsing starts.
            val lines = withContext(Dispatchers.IO) {
                contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readLines() }
                    ?: throw IllegalStateException(getString(R.string.export_error_open_file))
            }
            // Skips blank lines and any line starting with dataTime, such as the header that
            // export writes.
            val rows = lines.filter { it.isNotBlank() && !it.startsWith("dataTime") }
            val models = ArrayList<PhotoDataRealmModel>()
            var errors = 0
            // progress is the fraction of rows handled; with 4 rows it reads 0.5 after the second.
            // An empty list skips the loop, so there is no division by zero.
            rows.forEachIndexed { index, line ->
                val model = parseLine(line)
                if (model != null) models.add(model) else errors++
                progress.value = (index + 1).toFloat() / rows.size
                progressText.value = getString(R.string.import_processed, index + 1)
            }
            // Nothing is stored unless at least one row parsed; otherwise the no-valid-data
            // message is shown.
            if (models.isEmpty()) {
                showResult(false, getString(R.string.import_failed_title), getString(R.string.import_error_no_valid_data))
            } else {
                RealmModelManager.getInstance(this).importPhotoData(models)
                // The error count is appended only when some rows were rejected.
                val message = getString(R.string.import_success_count, models.size) +
                    (if (errors > 0) getString(R.string.import_error_count, errors) else "")
                showResult(true, getString(R.string.import_complete), message)
            }
        } catch (e: Exception) {
            // Failures to open or read the file, and anything importPhotoData throws, end up here.
            showResult(false, getString(R.string.import_failed_title), getString(R.string.import_error_prefix) + (e.message ?: ""))
        } finally {
            importing.value = false
        }
    }

    private fun parseLine(line: String): PhotoDataRealmModel? {
        // Splits on every comma with no quote handling. Fields past the twelfth are ignored.
        val f = line.split(",")
        // The first seven fields are required and must parse as numbers, otherwise the row counts
        // as an error.
        if (f.size < 7) return null
        return try {
            PhotoDataRealmModel().apply {
                dataTime = f[0].trim().toLong()
                year = f[1].trim().toInt()
                month = f[2].trim().toInt()
                day = f[3].trim().toInt()
                dayOfThisYear = f[4].trim().toInt()
                longitude = f[5].trim().toDouble()
                latitude = f[6].trim().toDouble()
                // Fields 8 to 12 are optional: missing or unparsable values become 0.0 instead of
                // rejecting the row. A seven-field line therefore imports with zero altitude,
                // accuracies, course and speed.
                altitude = f.getOrNull(7)?.trim()?.toDoubleOrNull() ?: 0.0
                hAccuracy = f.getOrNull(8)?.trim()?.toDoubleOrNull() ?: 0.0
                vAccuracy = f.getOrNull(9)?.trim()?.toDoubleOrNull() ?: 0.0
                course = f.getOrNull(10)?.trim()?.toDoubleOrNull() ?: 0.0
                speed = f.getOrNull(11)?.trim()?.toDoubleOrNull() ?: 0.0
            }
        } catch (e: NumberFormatException) {
            null
        }
    }

    /**
     * The message and success flag are set before the title, because a non-null title is what
     * makes the dialog visible.
     */
    private fun showResult(success: Boolean, title: String, message: String) {
        resultSuccess.value = success
        resultMessage.value = message
        resultTitle.value = title
    }

    companion object {
        /**
         * Lists the columns in the order parseLine reads them. It begins with dataTime, which the
         * import filter uses to skip this line.
         */
        private const val HEADER = "dataTime,year,month,day,dayOfThisYear,longitude,latitude,altitude,hAccuracy,vAccuracy,course,speed"
    }
}
