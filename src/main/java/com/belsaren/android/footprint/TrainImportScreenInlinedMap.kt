package com.belsaren.android.footprint

import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import io.realm.kotlin.notifications.ResultsChange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * 将查询结果流转换为按降序排列的历史记录列表流。
 */
internal fun Flow<ResultsChange<TrainImportHistoryRealmModel>>.mapToSortedHistories(): Flow<List<TrainImportHistoryRealmModel>> =
    map { change -> sortHistories(change) }
