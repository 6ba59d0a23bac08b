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
 * 将 `RealmAny` 中的列表数据插入 Realm 对象列表属性的类。
 * 该类实现 `(RealmAny) -> Any` 函数式接口，通过原生指针清空目标列表后重新插入 `List` 数据。
 */
class ListValueSetter(
    private val obj: RealmObjectReference<*>, // 目标 Realm 对象的代理引用。
    private val key: Long, // 目标属性的键。
    private val value: Any, // 要设置的数据包装体 (通常是 `RealmAny`)。
    private val updatePolicy: UpdatePolicy, // 更新策略，用于处理嵌套对象的复制/更新行为。
    private val cache: Map<*, *> // 缓存，用于管理更新过程中的对象引用。
) : (RealmAny) -> Any {

    /**
     * 执行 RealmAny 数据插入 Realm 的核心操作。
     * @param realmValue 未使用；要插入的数据取自 `value`。
     */
    override fun invoke(realmValue: RealmAny): Any {
        // 1. 设置集合 (List) 指针：
        // 通过对象指针和键，获取或设置一个新的空的原生列表指针。
        val listPtr: NativePointer<RealmListT> =
            RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // 清空已有的内容。
        RealmInterop.realm_list_clear(listPtr)

        // The list is cleared first so that inserting at index 0 replaces the whole content
        // instead of prepending to it. The elements come from value, not from realmValue; value
        // must be a RealmAny holding a list, or the cast throws ClassCastException.
        return io.realm.kotlin.internal.realmAnyListOperator(
            // 获取一个用于操作 RealmAny 列表的代理。
            obj.mediator,
            obj.owner,
            listPtr,
            false,
            false
        ).insertAll(
            0, // 从索引 0 开始插入。
            // 将要插入的数据源从 `this.value` 转换为列表。
            (this.value as RealmAny).asList(),
            updatePolicy,
            cache as MutableMap<BaseRealmObject, BaseRealmObject>
        )
    }
}
