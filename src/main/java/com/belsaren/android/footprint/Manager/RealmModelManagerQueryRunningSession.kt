/*
 * Loads one running session on the IO dispatcher by matching the record's dataTime field against
 * the given id, or returns null when none matches.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.RunningDataRealmModel
import io.realm.kotlin.ext.query
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 根据传入的 dataTime 值查询运动会话的基本信息
 *
 * @param sessionId 运动会话 ID
 * @return 运动会话的基本信息的对象，数据库中无对应的运动会话的基本信息则为 null
 */
suspend fun com.belsaren.android.footprint.Manager.RealmModelManager.getRunningSessionById(sessionId: Long): RunningDataRealmModel? {
    // 获取运动会话的基本信息
    return withContext(Dispatchers.IO) {
        // If several records share this dataTime, only one of them is returned.
        realm.query<RunningDataRealmModel>("dataTime == $0", sessionId).first().find()
    }
}
