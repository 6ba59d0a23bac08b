/*
 * Deletes the first RunningDataRealmModel whose dataTime equals sessionId, inside a Realm write on
 * IO. It returns true even when nothing matched, and false only when the write throws.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.RunningDataRealmModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除指定的运动会话
 */
suspend fun RealmModelManager.deleteRunningSession(sessionId: Long): Boolean = withContext(Dispatchers.IO) {

    try {
        realm.write {
            // 删除主记录
            val runningToDelete = query(RunningDataRealmModel::class, "dataTime == $0", sessionId).first().find()
            runningToDelete?.let { delete(it) }
        }
        true
    } catch (e: Exception) {
        println("Failed to delete running session: ${e.message}")
        false
    }
}
