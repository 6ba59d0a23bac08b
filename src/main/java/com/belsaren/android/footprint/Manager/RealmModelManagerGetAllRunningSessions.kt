/*
 * Loads every stored running session with the newest dataTime first, which is the reverse of the
 * photo queries, and returns the sessions as a standard Kotlin list.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.RunningDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.query.Sort

/**
 * 获取所有跑步会话
 */
internal suspend fun RealmModelManager.getAllRunningSessions(): List<RunningDataRealmModel> {
    val results: RealmResults<RunningDataRealmModel> = realm.query<RunningDataRealmModel>()
        .sort("dataTime", Sort.DESCENDING)
        .find()
    return results.toList()
}
