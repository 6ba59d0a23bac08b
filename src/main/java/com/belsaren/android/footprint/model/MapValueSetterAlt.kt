/*
 * Replaces the contents of a Realm dictionary property with the dictionary held in a RealmAny.
 * invoke gets the native dictionary for the object's property key, clears it, and then puts every
 * entry of the stored value through a RealmAny map operator. The RealmAny passed to invoke is not
 * read, because the entries come only from the constructor's value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmMapT
import io.realm.kotlin.types.RealmAny

/**
 * 一个辅助类，用于在 Realm 映射 (Map) 中设置新的键值对。
 * 该类实现 (RealmAny) -> Unit 接口，用于函数式地执行映射内容的替换操作。
 */
class MapValueSetterAlt(
    private val obj: RealmObjectReference<*>, // 持有目标 Realm 对象的引用。
    private val key: Long, // 映射属性的内部键。
    private val value: Any, // 包含新映射键值对的 RealmAny。
    private val updatePolicy: UpdatePolicy, // 更新策略，用于处理原生对象插入。
    private val cache: Map<*, *> // 用于原生对象插入的缓存。
) : (RealmAny) -> Unit {

    override fun invoke(realmValue: RealmAny) {
        // 1. 获取映射指针并清空：
        val mapPtr: NativePointer<RealmMapT> =
            RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Clearing first drops keys that are missing from the new dictionary, since putAll alone
        // would only add or overwrite keys.
        RealmInterop.realm_dictionary_clear(mapPtr)

        io.realm.kotlin.internal.realmAnyMapOperator(
            // 2. 获取映射操作代理。
            obj.mediator,
            obj.owner,
            mapPtr,
            false,
            false
        ).putAll(
            // 3. 批量插入映射元素：
            (this.value as RealmAny).asDictionary(), // 将 RealmAny 转换为普通 Map。
            this.updatePolicy,
            this.cache
        )
    }

}
