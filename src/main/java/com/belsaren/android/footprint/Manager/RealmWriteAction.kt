/*
 * An instance is itself the block that receives the MutableRealm, so items and kind are fixed
 * before the write runs.
 */
package com.belsaren.android.footprint.Manager

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.MutableRealm

/**
 * 在 Realm 事务内持久化一批 StepDataRealmModel：
 * - kind=0：交给照片导入的写入逻辑处理。
 * - 其他：逐个 copyToRealm，单条失败时跳过。
 */
class RealmWriteAction(
    val items: List<StepDataRealmModel>,
    val kind: Int, // 0 = 照片导入, 其他 = 逐个 copyToRealm
) : Function1<MutableRealm, Any?> {
    /**
     * For kind 0 this returns whatever writeModels returns, while the loop branch yields Unit.
     */
    override fun invoke(realm: MutableRealm): Any? =
        if (kind == 0) {
            ImportPhotoDataWriter.writeModels(items, realm)
        } else {
            for (model in items) {
                // Catching per model lets the remaining models still be copied.
                try {
                    realm.copyToRealm(model)
                } catch (_: Exception) {
                    // 写入失败的记录直接跳过
                }
            }
        }
}
