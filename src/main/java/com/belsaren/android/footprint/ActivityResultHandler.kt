/*
 * Routes an activity-result value by a fixed mode. Modes 0 and 1 treat it as a nullable Uri picked
 * for export or import. Any other mode treats it as an ActivityResult from the Baidu authorization
 * screen and, on RESULT_OK, runs the backup activity's refresh callback.
 */
package com.belsaren.android.footprint

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * activity-result 回调：
 *   mode 0：导出文件 URI（ImportExportActivity）
 *   mode 1：导入文件 URI（ImportExportActivity）
 *   其他：百度授权结果（BaiduBackupActivity）
 */
class ActivityResultHandler(
    private val activity: BaseActivity,
    private val mode: Int,
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(input: Any?) {
        // Export sets the loading flag, a preparing message and zero progress on the calling
        // thread, then writes the file on the IO dispatcher. A null Uri does nothing.
        when (mode) { 0 -> { val uri = input as Uri?; if (uri != null) { (this.activity as ImportExportActivity).apply { isLoading = true; progressMessage = getString(R.string.export_preparing); progress = 0f; lifecycleScope.launch(Dispatchers.IO) { writeExportFile(uri) } } } }
            // Import hands a non-null Uri straight to handleImportFile without setting any loading
            // state here.
            1 -> { val uri = input as Uri?; if (uri != null) (this.activity as ImportExportActivity).handleImportFile(uri) }
            else -> { val result = (input as ActivityResult); if (result.resultCode == Activity.RESULT_OK) { val data = result.data; val token = data?.getStringExtra("access_token") ?: ""; val backupActivity = this.activity as BaiduBackupActivity; if (!token.isBlank()) { backupActivity.refreshCallback?.invoke() } else { backupActivity.refreshCallback?.invoke() } } } }
    }
}
