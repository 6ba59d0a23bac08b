package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.FavoritePlace
import io.realm.kotlin.MutableRealm

/**
 * kind 0 deletes import records for targetId in the given MutableRealm; any other kind tests a
 * FavoritePlace's id. A wrong argument type throws ClassCastException.
 */
class IdMatchingLambda(private val targetId: String, private val kind: Int) :
    (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> deleteImportRecords(targetId, p1 as MutableRealm)
        else -> (p1 as FavoritePlace).id == targetId
    }
}
