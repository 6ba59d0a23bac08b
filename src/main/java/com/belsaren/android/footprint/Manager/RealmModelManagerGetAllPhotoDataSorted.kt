/*
 * Reads every stored photo record from the realm, ordered by its dataTime value from earliest to
 * latest, and copies the query results into a standard Kotlin list.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.PhotoDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.query.Sort

// 获取所有照片数据，按时间升序排列
internal suspend fun RealmModelManager.getAllPhotoDataSorted(): List<PhotoDataRealmModel> {
    val results: RealmResults<PhotoDataRealmModel> = realm.query<PhotoDataRealmModel>()
        .sort("dataTime", Sort.ASCENDING)
        .find()
    
    return results.toList()
}
