@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

/**
 * 用于将原始底层值 ([RealmValue]) 设置到 Realm 对象指定键的简单辅助类。
 * 该类实现 (RealmValue) -> Unit 接口。
 */
class RawValueSetter(
    private val obj: RealmObjectReference<*>, // 持有目标 Realm 对象的引用。
    private val key: Long // 目标属性的内部键。
) : (RealmValue) -> Unit {

    /**
     * 核心设置逻辑：使用 RealmObjectHelper 将原始值写入对象存储。
     * @param realmValue 包含要设置的原始数据的值。
     */
    override fun invoke(realmValue: RealmValue) {
        // The value is passed through as given, so the caller must supply a RealmValue that
        // already fits the property. No conversion or object copying happens here.
        RealmObjectHelper.setValueTransportByKey(
            obj,
            PropertyKey(key),
            realmValue // 直接传入原始值。
        )
    }
}
