/*
 * Deletes step data for one dataTime when run with a MutableRealm. Type 0 hands the work to
 * deleteRunningSession, and any other type removes the first StepDataRealmModel that matches.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel

import io.realm.kotlin.MutableRealm

import kotlin.Unit
import kotlin.jvm.functions.Function1

class StepDataDeleter(
    @JvmField val dataTime: Long,
    @JvmField val type: Int
) : Function1<MutableRealm, Any?> {

    override fun invoke(realm: MutableRealm): Any? {
        if (type == 0) {
            return realm.deleteRunningSession(dataTime)
        } else {
            return realm.query(
                clazz = StepDataRealmModel::class,
                query = "dataTime == $0",
                dataTime
            ).first().find()?.let {
                realm.delete(it)
                Unit
            }
        }
    }
}
