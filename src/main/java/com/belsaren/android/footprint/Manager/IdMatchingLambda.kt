/*
 * A function object whose behaviour is set by kind. With kind 0 it is a Realm write block that
 * deletes every step point and history row whose importId equals targetId. With any other kind it
 * is a predicate that matches a FavoritePlace by its id.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.FavoritePlace
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel

class IdMatchingLambda(private val targetId: String, private val kind: Int) :
    (Any?) -> Any? {
    /**
     * p1 must be a MutableRealm when kind is 0 and a FavoritePlace otherwise. Any other argument
     * type throws a ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (p1 as MutableRealm).run {
            // The write block of TrainImportManager's delete: the import's points, then its history row.
            delete(query<StepDataRealmModel>("importId == $0", targetId).find())
            delete(query<TrainImportHistoryRealmModel>("importId == $0", targetId).find())
        }
        else -> (p1 as FavoritePlace).id == targetId
    }
}
