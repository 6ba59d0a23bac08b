@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmMapT
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

/**
 * 一个辅助类，用于在 Realm 对象中设置新的映射值 (Map)。
 * 该类实现 `(RealmAny) -> Unit` 接口，用于函数式地执行映射清空和重新填充操作。
 */
class MapValueSetter(
    private val obj: RealmObjectReference<*>, // 持有目标 Realm 对象的引用。
    private val key: Long, // 映射属性的内部键。
    private val value: Any, // 包含新映射值的原始包装数据 (通常是 RealmAny)。
    private val updatePolicy: UpdatePolicy, // 更新策略，用于处理原生对象插入。
    private val cache: Map<*, *> // 用于原生对象插入的缓存。
) : (RealmAny) -> Unit {

    /**
     * 执行 Map 设置操作：清空现有 Map 内容，并重新插入 `value` 中定义的键值对。
     * @param realmValue 未使用；键值对取自 `value`。
     */
    override fun invoke(realmValue: RealmAny) {
        // 1. 获取映射指针并清空：
        val mapPtr: NativePointer<RealmMapT> =
            RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Without this clear, putAll would merge into the old dictionary, and keys absent from
        // value would survive. Entries come from value, not from realmValue; value must be a
        // RealmAny dictionary, or the cast throws ClassCastException.
        RealmInterop.realm_dictionary_clear(mapPtr)

        // 2. 获取映射操作器并插入全部键值对：
        io.realm.kotlin.internal.realmAnyMapOperator(
            obj.mediator,
            obj.owner,
            mapPtr,
            false,
            false
        ).putAll(
            // 3. 将传入的原始 RealmAny 包装的 Map 转换为字典并执行插入。
            (this.value as RealmAny).asDictionary(),
            this.updatePolicy,
            @Suppress("UNCHECKED_CAST")
            (this.cache as MutableMap<BaseRealmObject, BaseRealmObject>)
        )
    }
}
