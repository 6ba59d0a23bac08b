/*
 * Replaces the contents of a Realm list property with the list held in a RealmAny. invoke gets the
 * native list for the object's property key, clears it, and then inserts every element of the
 * stored value from index 0 through a RealmAny list operator. The RealmAny passed to invoke is
 * never read, because the elements come only from the constructor's value. The result of insertAll
 * is returned as is.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmListT
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

/**
 * 一个辅助类，用于在 Realm 对象中设置新的列表值 (List)。
 * 该类实现 (RealmAny) -> Any 接口，用于函数式地执行列表内容的替换操作。
 */
class ListValueSetterAlt(
    private val obj: RealmObjectReference<*>, // 持有目标 Realm 对象的引用。
    private val key: Long, // 列表属性的内部键。
    private val value: Any, // 包含新列表值的 RealmAny。
    private val updatePolicy: UpdatePolicy, // 更新策略，用于处理原生对象插入。
    private val cache: Map<*, *> // 用于原生对象插入的缓存。
) : (RealmAny) -> Any {

    override fun invoke(realmValue: RealmAny): Any {
        // 1. 获取列表指针并清空：
        val listPtr: NativePointer<RealmListT> =
            RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // Clearing first makes the call a full replacement; without it, inserting at index 0 would
        // put the new elements in front of the old ones.
        RealmInterop.realm_list_clear(listPtr)

        return io.realm.kotlin.internal.realmAnyListOperator(
            // 2. 获取列表操作代理。
            obj.mediator,
            obj.owner,
            listPtr,
            false,
            false
        ).insertAll(
            // 3. 从索引 0 开始插入列表元素：
            0,
            (this.value as RealmAny).asList(), // 4. 将 RealmAny 转换为普通 List。
            updatePolicy,
            @Suppress("UNCHECKED_CAST")
            (cache as MutableMap<BaseRealmObject, BaseRealmObject>)
        )
    }
}
