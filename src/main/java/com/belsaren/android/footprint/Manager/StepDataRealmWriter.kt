/*
 * Realm write block, usable as a lambda over a MutableRealm, that processes each list element in
 * turn: mode 0 deletes stored step records by timestamp, and any other mode inserts step models.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query

internal class StepDataRealmWriter(
    private val dset: ArrayList<*>,
    private val mode: Int,
) : Function1<MutableRealm, Unit> {
    override fun invoke(mr: MutableRealm) {
        when (mode) {
            0 -> {
                for (ts in dset) {
                    // Each element must be a Number; a non-Number throws and ends the loop.
                    val ms = (ts as Number).toLong()
                    val obj =
                        mr.query<StepDataRealmModel>("dataTime == $0", ms)
                            .first()
                            .find()
                    // Only the first record with this dataTime is deleted, so other records with
                    // the same timestamp remain.
                    if (obj != null) {
                        mr.delete(obj)
                    }
                }
            }

            else -> {
                for (d in dset) {
                    val model = d as StepDataRealmModel
                    // A failed copy is ignored, so the remaining models are still written.
                    try {
                        mr.copyToRealm(model)
                    } catch (e: Exception) {
                        // 忽略写入失败的数据
                    }
                }
            }
        }
    }
}
