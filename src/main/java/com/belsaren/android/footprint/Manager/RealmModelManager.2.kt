package com.belsaren.android.footprint.Manager

import android.content.Context

/**
 * Realm 模型管理器
 */
class RealmModelManager(context: Context?) {

    data class TrackStats(val count: Long, val distance: Double, val days: Long, val maxSpeed: Double)

    data class BackupResult(
        val success: Boolean,
        val backupType: String,
        val totalRecords: Long,
        val exportedRecords: Long,
        val durationMs: Long,
        val fileSizeMB: Long,
        val error: String? = null,
        val backedUpYears: List<Int> = emptyList()
    )

    data class YearlyBackupResult(
        val success: Boolean,
        val totalYears: Int,
        val backedUpYears: List<Int>,
        val failedYears: List<Int>,
        val durationMs: Long = 0,
        val message: String = "",
        val error: String? = null
    )

    companion object {
        @Volatile
        private var INSTANCE: RealmModelManager? = null

        /**
         * Only the first call's context builds the instance; later calls ignore their context
         * argument.
         */
        fun getInstance(context: Context? = null): RealmModelManager {
            return INSTANCE ?: synchronized(this) {
                // Rechecking inside the lock keeps two threads that both saw null from creating
                // two instances.
                INSTANCE ?: RealmModelManager(context).also { INSTANCE = it }
            }
        }
    }
}
