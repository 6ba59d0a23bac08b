/*
 * Sets backupFiles from the folder held in backupUriString, reading it on the IO dispatcher, or
 * clears it when no folder is set.
 */
package com.belsaren.android.footprint

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadBackupFiles(
    backupUriString: MutableState<String>,
    activity: LocalBackupActivity,
    backupFiles: MutableState<Map<Int, Long>>
) {
    if (backupUriString.value.isNotEmpty()) {
        // 使用 IO 线程来执行文件操作
        withContext(Dispatchers.IO) {
            val sizes = activity.localBackupManager.getBackupFileSizes(backupUriString.value)
            // A null result from getBackupFileSizes becomes an empty map, so backupFiles never
            // holds null.
            backupFiles.value = sizes ?: emptyMap()
        }
    } else {
        backupFiles.value = emptyMap()
    }
}
