package com.belsaren.android.footprint

import android.util.Log
import java.io.File

/**
 * Handles an exported backup file.
 *
 * If the export succeeded and the file exists, it is copied to the chosen Uri,
 * the outcome is logged and the local file is deleted afterwards. A failed copy
 * is kept in [error], so that the backup is not counted as done.
 */
internal class BackupResultHandler(
    private val activity: LocalBackupActivity,
    private val uriString: String,
) {
    var error: String? = null

    suspend fun invoke(sequence: Int, hasFile: Boolean, path: String) {
        // Stops when no file is reported or the path is empty, so File is never built from an
        // empty path.
        if (!hasFile || !(path.isNotEmpty())) return

        val file = File(path)
        if (!file.exists()) return

        // For example, sequence 3 gives "footprint_3.csv".
        val filename = "footprint_" + sequence + ".csv"
        val result = activity.localBackupManager.exportFileToUri(
            file,
            filename,
            uriString
        )

        if (result.isSuccess) {
            Log.i(
                "LocalBackup",
                "Success: $sequence"
            )
        } else {
            error = "$filename: ${result.exceptionOrNull()?.message}"
            Log.e(
                "LocalBackup",
                "Failed to copy: ${result.exceptionOrNull()}"
            )
        }

        // Runs after both outcomes, so the local file is removed even when the copy failed.
        file.delete()
    }
}
