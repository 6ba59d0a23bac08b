package com.belsaren.android.footprint

import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import io.realm.kotlin.notifications.ResultsChange

// 每次查询结果变化时，按降序排序并转成 List
internal fun sortHistories(change: ResultsChange<TrainImportHistoryRealmModel>): List<TrainImportHistoryRealmModel> =
    change.list.sortedByDescending { it.createTime }
